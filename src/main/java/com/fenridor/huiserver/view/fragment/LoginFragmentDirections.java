package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.navigation.NavDirections;

import com.fenridor.huiserver.R;

import java.util.HashMap;

/**
 * The action from the login screen shows an agreement, with the same key, type and action id as
 * UserFragmentDirections.AgreementShow.
 */
public class LoginFragmentDirections {
  private LoginFragmentDirections() {
  }

  @NonNull
  public static AgreementShow agreementShow(@StringRes int stringType) {
    return new AgreementShow(stringType);
  }

  public static class AgreementShow implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private AgreementShow(@StringRes int stringType) {
      this.arguments.put("@string/type", stringType);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("@string/type")) {
        int stringType = (int) arguments.get("@string/type");
        __result.putInt("@string/type", stringType);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.agreement_show;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      return arguments.equals(((AgreementShow) object).arguments);
    }

    @Override
    public int hashCode() {
      return 31 * arguments.hashCode() + getActionId();
    }
  }
}
