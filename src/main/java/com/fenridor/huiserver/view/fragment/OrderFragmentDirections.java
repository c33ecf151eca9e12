/*
 * Builds the navigation requests that leave one screen: two carry an order id (appraise and
 * cancel) and three carry only an action id. The parameterless ones are ActionOnlyNavDirections,
 * which supply an empty argument bundle. AppraiseOrder and CancelOrder keep the id in a HashMap
 * and turn it into a Bundle under the key "orderId" on each getArguments call. Each also reports a
 * fixed action id, and navigation uses that id together with the bundle to pick the route and fill
 * the target's arguments.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.fenridor.huiserver.R;

import java.util.HashMap;

/**
 * Holds static factories only; the private constructor keeps it from being instantiated.
 */
public class OrderFragmentDirections {
  private OrderFragmentDirections() {
  }

  @NonNull
  public static AppraiseOrder appraiseOrder(long orderId) {
    return new AppraiseOrder(orderId);
  }

  @NonNull
  public static CancelOrder cancelOrder(long orderId) {
    return new CancelOrder(orderId);
  }

  @NonNull
  public static NavDirections addProject() {
    return new ActionOnlyNavDirections(R.id.add_project);
  }

  @NonNull
  public static NavDirections helpAction() {
    return new ActionOnlyNavDirections(R.id.help_action);
  }

  @NonNull
  public static NavDirections machineLogAction() {
    return new ActionOnlyNavDirections(R.id.machine_log_action);
  }

  /**
   * Navigation request for the appraise action. Its orderId can be replaced with setOrderId before
   * the request is handed to navigation.
   */
  public static class AppraiseOrder implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private AppraiseOrder(long orderId) {
      this.arguments.put("orderId", orderId);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public AppraiseOrder setOrderId(long orderId) {
      // Mutates this instance and returns it for chaining. Because hashCode and equals read
      // orderId, changing it while the object sits in a hash-based collection leaves it under the
      // old hash.
      this.arguments.put("orderId", orderId);
      return this;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // A new Bundle is made on each call, so edits to a returned bundle don't feed back into this
      // object.
      Bundle __result = new Bundle();
      if (arguments.containsKey("orderId")) {
        long orderId = (long) arguments.get("orderId");
        __result.putLong("orderId", orderId);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.appraise_order;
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
      AppraiseOrder that = (AppraiseOrder) object;
      if (arguments.containsKey("orderId") != that.arguments.containsKey("orderId")) {
        return false;
      }
      if (getOrderId() != that.getOrderId()) {
        return false;
      }
      // Both sides return the same constant here, so equality effectively rests on orderId.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // For id 5 the folded hash is 5, so the result is 31*(31+5) plus the action id, that is 1116
      // plus that id.
      result = 31 * result + (int)(getOrderId() ^ (getOrderId() >>> 32));
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "AppraiseOrder(actionId=" + getActionId() + "){"
          + "orderId=" + getOrderId()
          + "}";
    }
  }

  /**
   * Has the same shape as AppraiseOrder but reports the cancel action id. An AppraiseOrder and a
   * CancelOrder with equal ids are never equal, because the getClass check fails.
   */
  public static class CancelOrder implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private CancelOrder(long orderId) {
      this.arguments.put("orderId", orderId);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public CancelOrder setOrderId(long orderId) {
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
        __result.putLong("orderId", orderId);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.cancel_order;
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
      CancelOrder that = (CancelOrder) object;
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
      result = 31 * result + (int)(getOrderId() ^ (getOrderId() >>> 32));
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "CancelOrder(actionId=" + getActionId() + "){"
          + "orderId=" + getOrderId()
          + "}";
    }
  }
}
