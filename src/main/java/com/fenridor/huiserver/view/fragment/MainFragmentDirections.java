/*
 * Creates the navigation action that opens an order for confirmation. confirmOrder stores the
 * required orderId, the optional setIschecked sets a flag, and getArguments turns both into a
 * bundle for the confirm_order action.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.fenridor.huiserver.R;

import java.util.HashMap;

/**
 * The action from the main screen that opens an order to confirm, with the arguments of
 * RepairConfirmFragmentArgs.
 */
public class MainFragmentDirections {
  private MainFragmentDirections() {
  }

  @NonNull
  public static ConfirmOrder confirmOrder(long orderId) {
    return new ConfirmOrder(orderId);
  }

  /**
   * ischecked stays absent until setIschecked is called, and the bundle then carries its default,
   * true.
   */
  public static class ConfirmOrder implements NavDirections {
    /**
     * Holds only the values set so far; the default is applied later, in getArguments. So an
     * action whose ischecked was set to true is not equal to one left unset, even though both
     * bundles carry true.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ConfirmOrder(long orderId) {
      this.arguments.put("orderId", orderId);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ConfirmOrder setIschecked(boolean ischecked) {
      this.arguments.put("ischecked", ischecked);
      // Returns this so the call can be chained, as in confirmOrder(7).setIschecked(false).
      return this;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // orderId is always present, since the constructor puts it.
      if (arguments.containsKey("orderId")) {
        long orderId = (long) arguments.get("orderId");
        __result.putLong("orderId", orderId);
      }
      if (arguments.containsKey("ischecked")) {
        boolean ischecked = (boolean) arguments.get("ischecked");
        __result.putBoolean("ischecked", ischecked);
      } else {
        __result.putBoolean("ischecked", true);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.confirm_order;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      return arguments.equals(((ConfirmOrder) object).arguments);
    }

    @Override
    public int hashCode() {
      return 31 * arguments.hashCode() + getActionId();
    }
  }
}
