package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.fenridor.huiserver.R;

import java.util.HashMap;

/**
 * The action from the address list opens one address, by its index in the list.
 */
public class AddressListFragmentDirections {
  private AddressListFragmentDirections() {
  }

  @NonNull
  public static AddressAction addressAction() {
    return new AddressAction();
  }

  /**
   * rank defaults to -1, which AddressFragment reads as a new address. setRank returns nothing, so
   * Kotlin can assign it as the property rank.
   */
  public static class AddressAction implements NavDirections {
    private final HashMap arguments = new HashMap();

    private AddressAction() {
    }

    @SuppressWarnings("unchecked")
    public void setRank(int rank) {
      this.arguments.put("rank", rank);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putInt("rank", getRank());
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.address_action;
    }

    @SuppressWarnings("unchecked")
    public int getRank() {
      return arguments.containsKey("rank") ? (int) arguments.get("rank") : -1;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      return arguments.equals(((AddressAction) object).arguments);
    }

    @Override
    public int hashCode() {
      return 31 * arguments.hashCode() + getActionId();
    }
  }
}
