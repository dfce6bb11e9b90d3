/*
 * Click listener that forwards each click, with the clicked view, to onAwsClick on the
 * UserProfileFragment given at construction.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

public final class UserProfileAvatarClickListener implements View.OnClickListener {
  private final UserProfileFragment fragment;

  public UserProfileAvatarClickListener(UserProfileFragment userProfileFragment) {
    this.fragment = userProfileFragment;
  }

  @Override
  public final void onClick(View view) {
    fragment.onAwsClick(view);
  }
}
