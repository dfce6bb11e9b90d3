/*
 * Shows the text field while the compound button is checked and hides it otherwise, so the field
 * follows the toggle state.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

class CheckedVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    final ActionDialogs owner;
    final EditText textField;

    CheckedVisibilityListener(final ActionDialogs owner, final EditText textField) {
        this.owner = owner;
        this.textField = textField;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // GONE rather than INVISIBLE, so the hidden field also gives up its layout space.
        if (isChecked)
            textField.setVisibility(View.VISIBLE);
        else
            textField.setVisibility(View.GONE);
    }

}
