/*
 * Unpacks the bundle of the screen that verifies a phone before cancelling an account. fromBundle
 * requires a "phone" entry and stores it in a map, getPhone casts it back to a String, and equals
 * and hashCode go by that map.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Holds the required phone, masked, that the typed number is checked against.
 */
public class CancelAccountVerifyFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private CancelAccountVerifyFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static CancelAccountVerifyFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CancelAccountVerifyFragmentArgs __result = new CancelAccountVerifyFragmentArgs();
    bundle.setClassLoader(CancelAccountVerifyFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("phone")) {
      String phone;
      // getPhone is marked NonNull, which holds as long as the sender, such as VerifyPhone, stores
      // a non-null string here.
      phone = bundle.getString("phone");
      __result.arguments.put("phone", phone);
    } else {
      // A bundle without phone is rejected outright, since there is no default.
      throw new IllegalArgumentException("Required argument \"phone\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getPhone() {
    return (String) arguments.get("phone");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    return arguments.equals(((CancelAccountVerifyFragmentArgs) object).arguments);
  }

  @Override
  public int hashCode() {
    return arguments.hashCode();
  }
}
