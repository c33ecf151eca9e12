/*
 * Holds two arguments for a destination: a required long orderId and a boolean ischecked that
 * falls back to true. fromBundle fills both, throwing if orderId is absent and substituting true
 * for a missing ischecked. toBundle writes both back, so a round trip always carries ischecked.
 * The Builder seeds the same default, and build copies its map into a new instance. equals and
 * hashCode take both values into account.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class RepairConfirmFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private RepairConfirmFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private RepairConfirmFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static RepairConfirmFragmentArgs fromBundle(@NonNull Bundle bundle) {
    RepairConfirmFragmentArgs __result = new RepairConfirmFragmentArgs();
    bundle.setClassLoader(RepairConfirmFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("orderId")) {
      long orderId;
      orderId = bundle.getLong("orderId");
      __result.arguments.put("orderId", orderId);
    } else {
      throw new IllegalArgumentException("Required argument \"orderId\" is missing and does not have an android:defaultValue");
    }
    // An absent ischecked is stored as true rather than left out, so every instance made here
    // holds both keys.
    if (bundle.containsKey("ischecked")) {
      boolean ischecked;
      ischecked = bundle.getBoolean("ischecked");
      __result.arguments.put("ischecked", ischecked);
    } else {
      __result.arguments.put("ischecked", true);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public long getOrderId() {
    return (long) arguments.get("orderId");
  }

  @SuppressWarnings("unchecked")
  public boolean getIschecked() {
    return (boolean) arguments.get("ischecked");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("orderId")) {
      long orderId = (long) arguments.get("orderId");
      __result.putLong("orderId", orderId);
    }
    if (arguments.containsKey("ischecked")) {
      boolean ischecked = (boolean) arguments.get("ischecked");
      __result.putBoolean("ischecked", ischecked);
    } else {
      // The else branch also writes true, matching the default used in fromBundle and in the
      // Builder.
      __result.putBoolean("ischecked", true);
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
    RepairConfirmFragmentArgs that = (RepairConfirmFragmentArgs) object;
    if (arguments.containsKey("orderId") != that.arguments.containsKey("orderId")) {
      return false;
    }
    if (getOrderId() != that.getOrderId()) {
      return false;
    }
    // Every construction path stores ischecked, so this presence check matches and the value
    // comparison decides.
    if (arguments.containsKey("ischecked") != that.arguments.containsKey("ischecked")) {
      return false;
    }
    if (getIschecked() != that.getIschecked()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (int)(getOrderId() ^ (getOrderId() >>> 32));
    // The flag adds 1 or 0. For orderId 5, ischecked true hashes to 31*(31+5)+1 = 1117, and false
    // hashes to 1116.
    result = 31 * result + (getIschecked() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "RepairConfirmFragmentArgs{"
        + "orderId=" + getOrderId()
        + ", ischecked=" + getIschecked()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Stores orderId and the default ischecked of true, which setIschecked can change.
     */
    public Builder(long orderId) {
      this.arguments.put("orderId", orderId);
      this.arguments.put("ischecked", true);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull RepairConfirmFragmentArgs original) {
      // Copying the original's map keeps its current ischecked instead of resetting it to the
      // default.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public RepairConfirmFragmentArgs build() {
      RepairConfirmFragmentArgs result = new RepairConfirmFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setOrderId(long orderId) {
      this.arguments.put("orderId", orderId);
      return this;
    }

    @NonNull
    public Builder setIschecked(boolean ischecked) {
      // Overrides the default of true set by the constructor; the last call before build wins.
      this.arguments.put("ischecked", ischecked);
      return this;
    }

    @SuppressWarnings("unchecked")
    public long getOrderId() {
      return (long) arguments.get("orderId");
    }

    @SuppressWarnings("unchecked")
    public boolean getIschecked() {
      return (boolean) arguments.get("ischecked");
    }
  }
}
