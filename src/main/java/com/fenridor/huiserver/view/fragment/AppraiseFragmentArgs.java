/*
 * Turns the appraise screen's bundle into an args object. fromBundle requires a long orderId and
 * stores it in a map, getOrderId unboxes it, and equality and hashing follow the map.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Holds the required orderId of the order to appraise.
 */
public class AppraiseFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private AppraiseFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static AppraiseFragmentArgs fromBundle(@NonNull Bundle bundle) {
    AppraiseFragmentArgs __result = new AppraiseFragmentArgs();
    bundle.setClassLoader(AppraiseFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("orderId")) {
      long orderId;
      // Read as a long: Bundle.getLong gives 0 if the key holds a value of another type, even
      // though containsKey passed.
      orderId = bundle.getLong("orderId");
      __result.arguments.put("orderId", orderId);
    } else {
      // No default exists, so a missing orderId throws before any screen reads it.
      throw new IllegalArgumentException("Required argument \"orderId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public long getOrderId() {
    return (long) arguments.get("orderId");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    return arguments.equals(((AppraiseFragmentArgs) object).arguments);
  }

  @Override
  public int hashCode() {
    return arguments.hashCode();
  }
}
