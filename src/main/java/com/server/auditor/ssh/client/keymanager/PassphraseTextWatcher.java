/*
 * Keeps the save-passphrase checkbox in step with the passphrase field: after each edit the box is
 * enabled only while isNotEmpty holds for the text.
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.Editable;
import android.text.TextWatcher;

/** Saving the passphrase is offered only while one is typed. */
final class PassphraseTextWatcher implements TextWatcher {

    private final SshKeyGenActivity activity;

    PassphraseTextWatcher(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the finished text matters, so the before and during callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The checkbox may not be set yet; a null one is skipped.
        if (activity.savePassphraseCheckBox != null) {
            boolean typed = SshKeyGenActivity.isNotEmpty(s.toString());
            activity.savePassphraseCheckBox.setEnabled(typed);
            // Emptying the field also unticks the box, so a disabled box never stays checked.
            if (!typed) {
                activity.savePassphraseCheckBox.setChecked(false);
            }
        }
    }
}
