/*
 * Click listener that forwards each click, with its view, to onSignInFromTrialClick on the
 * UserProfileFragment supplied at construction.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

public final class UserProfileSecurityClickListener implements View.OnClickListener {
  private final UserProfileFragment fragment;

  public UserProfileSecurityClickListener(UserProfileFragment userProfileFragment) {
    this.fragment = userProfileFragment;
  }

  @Override
  public final void onClick(View view) {
    fragment.onSignInFromTrialClick(view);
  }
}
