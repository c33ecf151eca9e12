/*
 * Builds the navigation action from account cancellation to phone verification. verifyPhone wraps
 * the phone string in a VerifyPhone, whose getArguments copies it into a bundle under "phone" and
 * whose getActionId names the verify_phone action.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.fenridor.huiserver.R;

import java.util.HashMap;

/**
 * The action from cancel account leads to verifying the masked phone the server returned.
 */
public class CancelAccountFragmentDirections {
  private CancelAccountFragmentDirections() {
  }

  @NonNull
  public static VerifyPhone verifyPhone(@NonNull String phone) {
    return new VerifyPhone(phone);
  }

  /**
   * Equality covers only the arguments, while hashCode also mixes in the action id: 31 times the
   * map's hash plus the id.
   */
  public static class VerifyPhone implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private VerifyPhone(@NonNull String phone) {
      this.arguments.put("phone", phone);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The constructor always puts phone, so the bundle always carries the string that
      // CancelAccountVerifyFragmentArgs requires.
      if (arguments.containsKey("phone")) {
        String phone = (String) arguments.get("phone");
        __result.putString("phone", phone);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.verify_phone;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      return arguments.equals(((VerifyPhone) object).arguments);
    }

    @Override
    public int hashCode() {
      return 31 * arguments.hashCode() + getActionId();
    }
  }
}
