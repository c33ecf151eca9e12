/*
 * Lists the navigation requests from this screen: three argument-free actions built as
 * ActionOnlyNavDirections, and AgreementShow, which carries a string resource id. This
 * AgreementShow is its own nested class. It uses the same "@string/type" key and the same
 * agreement_show action id as the one in SignUpFragmentDirections. Instances of the two still
 * never compare equal, because equals requires the same class.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.fenridor.huiserver.R;

import java.util.HashMap;

public class UserFragmentDirections {
  private UserFragmentDirections() {
  }

  @NonNull
  public static NavDirections addressListAction() {
    return new ActionOnlyNavDirections(R.id.address_list_action);
  }

  @NonNull
  public static NavDirections machineListAction() {
    return new ActionOnlyNavDirections(R.id.machine_list_action);
  }

  @NonNull
  public static NavDirections cancelAccount() {
    return new ActionOnlyNavDirections(R.id.cancel_account);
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
    @SuppressWarnings("unchecked")
    public AgreementShow setStringType(@StringRes int stringType) {
      this.arguments.put("@string/type", stringType);
      return this;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("@string/type")) {
        // Casts back to int from the boxed Integer that the constructor or setStringType stored.
        int stringType = (int) arguments.get("@string/type");
        __result.putInt("@string/type", stringType);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.agreement_show;
    }

    @SuppressWarnings("unchecked")
    @StringRes
    public int getStringType() {
      return (int) arguments.get("@string/type");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      AgreementShow that = (AgreementShow) object;
      if (arguments.containsKey("@string/type") != that.arguments.containsKey("@string/type")) {
        return false;
      }
      if (getStringType() != that.getStringType()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // For resource id r and action id a this is 31*(31+r)+a. Since 31 is odd, a different r
      // always changes the hash.
      result = 31 * result + getStringType();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "AgreementShow(actionId=" + getActionId() + "){"
          + "StringType=" + getStringType()
          + "}";
    }
  }
}
