/*
 * Click listener that passes each click to LoginFragment.onResetPasswordConfirmed, together with
 * the edit text and the dialog captured at construction. Every click gets the same field and the
 * same dialog instance.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.AlertDialog;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

public final class ConfirmInputClickListener implements View.OnClickListener {

    private final LoginFragment fragment;
    private final MaterialEditText editText;
    private final AlertDialog dialog;

    /**
     * The three references are held for the listener's whole life and are passed on unchanged, in
     * this order.
     */
    public ConfirmInputClickListener(LoginFragment loginFragment, MaterialEditText materialEditText, AlertDialog alertDialog) {
        this.fragment = loginFragment;
        this.editText = materialEditText;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LoginFragment loginFragment = this.fragment;
        MaterialEditText materialEditText = this.editText;
        AlertDialog alertDialog = this.dialog;
        loginFragment.onResetPasswordConfirmed(materialEditText, alertDialog, view);
    }
}
