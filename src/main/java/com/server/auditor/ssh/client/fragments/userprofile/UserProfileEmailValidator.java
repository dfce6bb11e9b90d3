/*
 * Stateless validator shared through one instance. A value passes when
 * UserProfileFragment.isNotEmpty accepts it after a cast to String.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import com.server.auditor.ssh.client.widget.validation.Validator;

public final class UserProfileEmailValidator implements Validator {
  public static final UserProfileEmailValidator instance = new UserProfileEmailValidator();

  private UserProfileEmailValidator() {
  }

  @Override
  public final boolean validate(Object obj) {
    return UserProfileFragment.isNotEmpty((String) obj);
  }
}
