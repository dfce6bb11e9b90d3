/*
 * Click listener for the change-email dialog. It keeps the two validators, the two input fields
 * and the dialog captured at construction, and on each click passes them all, with the clicked
 * view, to the fragment's validateAndChangeEmail.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.app.AlertDialog;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

public final class UserProfileChangeEmailClickListener implements View.OnClickListener {
  private final UserProfileFragment fragment;
  private final TextFieldValidator emailValidator;
  private final TextFieldValidator passwordValidator;
  private final MaterialEditText emailInput;
  private final MaterialEditText passwordInput;
  private final AlertDialog dialog;

  /**
   * Argument order matters: the first validator and first field are stored as the email ones and
   * the second pair as the password ones, and onClick passes them in that order.
   */
  public UserProfileChangeEmailClickListener(UserProfileFragment userProfileFragment, TextFieldValidator textFieldValidator, TextFieldValidator textFieldValidator2, MaterialEditText materialEditText, MaterialEditText materialEditText2, AlertDialog alertDialog) {
    this.fragment = userProfileFragment;
    this.emailValidator = textFieldValidator;
    this.passwordValidator = textFieldValidator2;
    this.emailInput = materialEditText;
    this.passwordInput = materialEditText2;
    this.dialog = alertDialog;
  }

  @Override
  public final void onClick(View view) {
    fragment.validateAndChangeEmail(emailValidator, passwordValidator, emailInput, passwordInput, dialog, view);
  }
}
