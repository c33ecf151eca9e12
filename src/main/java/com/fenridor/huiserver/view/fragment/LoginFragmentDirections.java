package com.fenridor.huiserver.view.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * The action from the login screen shows an agreement: the same action as the user screen's.
 */
public class LoginFragmentDirections {
  private LoginFragmentDirections() {
  }

  @NonNull
  public static UserFragmentDirections.AgreementShow agreementShow(@StringRes int stringType) {
    return UserFragmentDirections.agreementShow(stringType);
  }
}
