package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.DialogInterface;

public final class UserProfileDialogClickListener implements DialogInterface.OnClickListener {
  /**
   * Holds no state, so one shared instance serves every dialog. Clicks go to
   * UserProfileFragment.dismissDialog.
   */
  public static final UserProfileDialogClickListener instance = new UserProfileDialogClickListener();

  private UserProfileDialogClickListener() {
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    UserProfileFragment.dismissDialog(dialogInterface, i);
  }
}
