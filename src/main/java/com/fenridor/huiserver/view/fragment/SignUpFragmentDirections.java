/*
 * Provides the one navigation request leaving this screen, which passes a string resource id to
 * the target. AgreementShow stores the id under the literal key "@string/type" and copies it into
 * a new Bundle as an int on each getArguments call. It reports the agreement_show action id
 * alongside the bundle. The receiver must read the int under that exact key.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.navigation.NavDirections;

import com.fenridor.huiserver.R;

import java.util.HashMap;

public class SignUpFragmentDirections {
  private SignUpFragmentDirections() {
  }

  @NonNull
  public static AgreementShow agreementShow(@StringRes int stringType) {
    return new AgreementShow(stringType);
  }

  public static class AgreementShow implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private AgreementShow(@StringRes int stringType) {
      // The key is the plain text "@string/type"; it is not resolved as a resource reference.
      this.arguments.put("@string/type", stringType);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public AgreementShow setStringType(@StringRes int stringType) {
      // Replaces the resource id in place and returns this for chaining.
      this.arguments.put("@string/type", stringType);
      return this;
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
      // A resource id is already an int, so it enters the hash unchanged: for id r the result is
      // 31*(31+r) plus the action id.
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
