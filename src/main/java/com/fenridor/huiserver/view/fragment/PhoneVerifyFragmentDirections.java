/*
 * Offers one argument-free navigation request, updatePassword, as an ActionOnlyNavDirections that
 * holds only its action id and an empty argument bundle.
 */
package com.fenridor.huiserver.view.fragment;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.fenridor.huiserver.R;

public class PhoneVerifyFragmentDirections {
  private PhoneVerifyFragmentDirections() {
  }

  @NonNull
  public static NavDirections updatePassword() {
    return new ActionOnlyNavDirections(R.id.update_password);
  }
}
