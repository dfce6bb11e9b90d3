/*
 * Keeps the invitation view model's email in step with an edited text field, and writes the text
 * back only when it differs from the stored email.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.Editable;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

public final class FieldTextWatcher extends SimpleTextWatcher {
    final TeamCreationFragment owner;

    FieldTextWatcher(TeamCreationFragment teamCreationFragment) {
        this.owner = teamCreationFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        // Equal text is skipped, so setEmail is not called again with the same value; a null
        // Editable always passes this check and is stored as the empty string.
        if (editable == null || !editable.toString().equals(TeamCreationFragment.getViewModel(this.owner).getEmail())) {
            InvitationViewModel viewModel = TeamCreationFragment.getViewModel(this.owner);
            String obj;
            if (editable == null || (obj = editable.toString()) == null) {
                obj = "";
            }
            viewModel.setEmail(obj);
        }
    }
}
