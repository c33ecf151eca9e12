/*
 * Provides the single navigation request from the order list to an order's detail, carrying the
 * chosen order id. OrderDetail stores the id in a HashMap and writes it into a fresh Bundle under
 * "orderId" whenever getArguments is called. It also reports the order_detail action id. The key
 * matches the one that the fromBundle methods in this package read.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.fenridor.huiserver.R;

import java.util.HashMap;

public class OrderListFragmentDirections {
  private OrderListFragmentDirections() {
  }

  @NonNull
  public static OrderDetail orderDetail(long orderId) {
    return new OrderDetail(orderId);
  }

  public static class OrderDetail implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private OrderDetail(long orderId) {
      this.arguments.put("orderId", orderId);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public OrderDetail setOrderId(long orderId) {
      // Replaces the id in place and returns this, so calls chain; hash and equality follow the
      // new value.
      this.arguments.put("orderId", orderId);
      return this;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("orderId")) {
        long orderId = (long) arguments.get("orderId");
        // The receiver must read this value as a long under the same key.
        __result.putLong("orderId", orderId);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.order_detail;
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
      OrderDetail that = (OrderDetail) object;
      if (arguments.containsKey("orderId") != that.arguments.containsKey("orderId")) {
        return false;
      }
      if (getOrderId() != that.getOrderId()) {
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
      // For id 7, 31*1 + 7 = 38, and then 38*31 = 1178 plus the action id.
      result = 31 * result + (int)(getOrderId() ^ (getOrderId() >>> 32));
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "OrderDetail(actionId=" + getActionId() + "){"
          + "orderId=" + getOrderId()
          + "}";
    }
  }
}
