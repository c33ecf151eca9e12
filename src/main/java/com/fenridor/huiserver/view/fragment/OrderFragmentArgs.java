/*
 * Carries the single required long orderId for a navigation destination, keeping it in a raw
 * HashMap under the key "orderId". fromBundle reads the value from an incoming Bundle, and
 * toBundle writes it back under the same key, so the two round-trip each other. The nested Builder
 * is the other way to make an instance; build copies the builder's map, so later builder changes
 * don't reach instances already built. equals, hashCode and toString all depend on that one value.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class OrderFragmentArgs implements NavArgs {
  /**
   * Holds boxed values keyed by argument name. Only fromBundle and the private map constructor
   * fill it, and nothing changes it after the instance is returned.
   */
  private final HashMap arguments = new HashMap();

  private OrderFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private OrderFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static OrderFragmentArgs fromBundle(@NonNull Bundle bundle) {
    OrderFragmentArgs __result = new OrderFragmentArgs();
    bundle.setClassLoader(OrderFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("orderId")) {
      long orderId;
      orderId = bundle.getLong("orderId");
      __result.arguments.put("orderId", orderId);
    } else {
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
    OrderFragmentArgs that = (OrderFragmentArgs) object;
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
    // Folds the 64-bit id into 32 bits by XORing its high and low halves. For example, orderId 5
    // folds to 5 and gives 36, while 4294967297 (high half 1, low half 1) folds to 0 and gives 31.
    result = 31 * result + (int)(getOrderId() ^ (getOrderId() >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "OrderFragmentArgs{"
        + "orderId=" + getOrderId()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(long orderId) {
      this.arguments.put("orderId", orderId);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull OrderFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public OrderFragmentArgs build() {
      OrderFragmentArgs result = new OrderFragmentArgs(arguments);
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
