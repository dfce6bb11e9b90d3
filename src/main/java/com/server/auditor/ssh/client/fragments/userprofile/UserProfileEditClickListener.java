/*
 * Click listener that forwards each click, with its view, to onVerifyEmailClick on the
 * UserProfileFragment supplied at construction.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

public final class UserProfileEditClickListener implements View.OnClickListener {
  private final UserProfileFragment fragment;

  public UserProfileEditClickListener(UserProfileFragment userProfileFragment) {
    this.fragment = userProfileFragment;
  }

  @Override
  public final void onClick(View view) {
    fragment.onVerifyEmailClick(view);
  }
}
