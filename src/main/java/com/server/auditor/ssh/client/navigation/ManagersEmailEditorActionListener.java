/*
 * Keyboard action handler for the manager's email field. On an accepted action it drops focus, and
 * if the field has text it submits the view model's email to the EmailSubmitCallback, without the
 * analytics call that the button makes.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.server.auditor.ssh.client.ViewIds;

final class ManagersEmailEditorActionListener implements TextView.OnEditorActionListener {
    final TeamCreationFragment fragment;

    ManagersEmailEditorActionListener(TeamCreationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // React only to key-down events and to IME actions sharing bits with IME_ACTION_DONE (or no action)
        if ((keyEvent != null && keyEvent.getAction() != 0) || ((id & 6) == 0 && id != 0)) {
            return false;
        }
        textView.clearFocus();
        CharSequence charSequence = null;
        CharSequence input = ((TextInputEditText) this.fragment._$_findCachedViewById(ViewIds.managers_email_field)).getText();
        if (input != null) {
            charSequence = input;
        }
        if (!(charSequence == null || charSequence.length() == 0)) {
            EmailSubmitCallback callback = TeamCreationFragment.getTeamCreationInterface(this.fragment);
            if (callback != null) {
                callback.onEmailSubmitted(TeamCreationFragment.getViewModel(this.fragment).getEmail());
            }
        }
        // Every accepted action is consumed, even when the field is empty and nothing is
        // submitted.
        return true;
    }
}
