/*
 * Click listener that calls onYearlyClick on the fragment, passing the SubscriptionManager
 * captured at construction and the clicked view. The handler gets the manager instance that was
 * current when this listener was created.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

import com.server.auditor.ssh.client.billing.SubscriptionManager;

public final class UserProfileSecondActionListener implements View.OnClickListener {
  private final UserProfileFragment fragment;
  private final SubscriptionManager client;

  public UserProfileSecondActionListener(UserProfileFragment userProfileFragment, SubscriptionManager subscriptionManager) {
    this.fragment = userProfileFragment;
    this.client = subscriptionManager;
  }

  @Override
  public final void onClick(View view) {
    fragment.onYearlyClick(client, view);
  }
}
