/*
 * Click listener that forwards each click, with its view, to onTwoFactorClick on the
 * UserProfileFragment supplied at construction.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

public final class UserProfileTwoFactorClickListener implements View.OnClickListener {
  private final UserProfileFragment fragment;

  public UserProfileTwoFactorClickListener(UserProfileFragment userProfileFragment) {
    this.fragment = userProfileFragment;
  }

  @Override
  public final void onClick(View view) {
    fragment.onTwoFactorClick(view);
  }
}
