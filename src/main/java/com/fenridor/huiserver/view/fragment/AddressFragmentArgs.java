/*
 * Reads the address screen's navigation argument from a bundle into a map: fromBundle fills in the
 * rank, getRank reads it back, and equality and hashing go by that map.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Holds the optional rank, the index of the address to edit; it defaults to -1, a new address.
 */
public class AddressFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private AddressFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static AddressFragmentArgs fromBundle(@NonNull Bundle bundle) {
    AddressFragmentArgs __result = new AddressFragmentArgs();
    bundle.setClassLoader(AddressFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("rank")) {
      int rank;
      rank = bundle.getInt("rank");
      __result.arguments.put("rank", rank);
    } else {
      // An absent rank still gets an entry, so getRank always has a value to unbox, and a bundle
      // without rank equals one carrying -1.
      __result.arguments.put("rank", -1);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public int getRank() {
    // Unboxes the Integer that fromBundle stored; the constructor is private, so every instance
    // comes from fromBundle and has this entry.
    return (int) arguments.get("rank");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    return arguments.equals(((AddressFragmentArgs) object).arguments);
  }

  @Override
  public int hashCode() {
    return arguments.hashCode();
  }
}
