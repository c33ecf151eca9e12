/*
 * Parses the agreement screen's navigation argument out of a bundle. fromBundle copies the int
 * under the key "@string/type" into a map or fails, getStringType returns it, and equals and
 * hashCode compare the maps.
 */
package com.fenridor.huiserver.view.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Holds the required agreement type under the key the AgreementShow actions write: 0 is the user
 * agreement, any other value the privacy policy.
 */
public class AgreementFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private AgreementFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static AgreementFragmentArgs fromBundle(@NonNull Bundle bundle) {
    AgreementFragmentArgs __result = new AgreementFragmentArgs();
    bundle.setClassLoader(AgreementFragmentArgs.class.getClassLoader());
    // The key is the literal text "@string/type", not a resolved resource, so the sender must
    // write exactly this string.
    if (bundle.containsKey("@string/type")) {
      int stringType;
      stringType = bundle.getInt("@string/type");
      __result.arguments.put("@string/type", stringType);
    } else {
      // With no default, a bundle lacking the type fails here, before any screen reads a value.
      throw new IllegalArgumentException("Required argument \"@string/type\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @StringRes
  public int getStringType() {
    return (int) arguments.get("@string/type");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    return arguments.equals(((AgreementFragmentArgs) object).arguments);
  }

  @Override
  public int hashCode() {
    return arguments.hashCode();
  }
}
