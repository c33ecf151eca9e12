/*
 * Holds the required long orderId passed to a destination. Instances come either from fromBundle,
 * which reads the "orderId" key and rejects a bundle without it, or from the nested Builder, whose
 * build copies the builder's current map. toBundle writes the value back under the same key, so
 * fromBundle(args.toBundle()) yields an equal object. Equality, hashing and the text form all use
 * only that id.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class RepairCancelFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private RepairCancelFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private RepairCancelFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static RepairCancelFragmentArgs fromBundle(@NonNull Bundle bundle) {
    RepairCancelFragmentArgs __result = new RepairCancelFragmentArgs();
    bundle.setClassLoader(RepairCancelFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("orderId")) {
      long orderId;
      orderId = bundle.getLong("orderId");
      __result.arguments.put("orderId", orderId);
    } else {
      // orderId has no default, so an absent key stops construction instead of yielding an
      // instance with no id.
      throw new IllegalArgumentException("Required argument \"orderId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public long getOrderId() {
    return (long) arguments.get("orderId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("orderId")) {
      long orderId = (long) arguments.get("orderId");
      __result.putLong("orderId", orderId);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    RepairCancelFragmentArgs that = (RepairCancelFragmentArgs) object;
    if (arguments.containsKey("orderId") != that.arguments.containsKey("orderId")) {
      return false;
    }
    if (getOrderId() != that.getOrderId()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The >>> 32 shift brings the high half down so both halves affect the hash. For example, id 3
    // gives 31 + 3 = 34.
    result = 31 * result + (int)(getOrderId() ^ (getOrderId() >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "RepairCancelFragmentArgs{"
        + "orderId=" + getOrderId()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * The id is a constructor parameter, so a Builder always starts with a value and build always
     * yields an instance that has one.
     */
    public Builder(long orderId) {
      this.arguments.put("orderId", orderId);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull RepairCancelFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public RepairCancelFragmentArgs build() {
      // The private constructor copies this map, so a setOrderId call after build leaves earlier
      // results unchanged.
      RepairCancelFragmentArgs result = new RepairCancelFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setOrderId(long orderId) {
      this.arguments.put("orderId", orderId);
      return this;
    }

    @SuppressWarnings("unchecked")
    public long getOrderId() {
      return (long) arguments.get("orderId");
    }
  }
}
