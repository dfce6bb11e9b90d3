package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

/**
 * Reports the identity as typed: each edit of the username or password goes to the identity
 * listener.
 */
class FieldTextWatcher extends SimpleTextWatcher {
    final IdentityEditorLayout owner;

    FieldTextWatcher(IdentityEditorLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (owner.identityChangedListener != null) {
            owner.identityChangedListener.onIdentityChanged(owner.getIdentity());
        }
    }
}
