/*
 * Keeps the SSH inherited-port label in step with the port field's text. Only onTextChanged acts;
 * the other two callbacks are empty.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SshPortTextWatcher implements TextWatcher {
    final SshPropertiesEditor editor;

    SshPortTextWatcher(SshPropertiesEditor editor) {
        super();
        this.editor = editor;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Empty text with a non-empty group title shows that title as the port's source, so clearing
     * the field under group "web" shows "web". Typed text hides the label, and null text changes
     * nothing.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            if (s.length() == 0) {
                if (editor.portEditText != null && !TextUtils.isEmpty(editor.groupTitle)) {
                    editor.showInheritedPort(editor.groupTitle);
                }
            } else {
                if (editor.portEditText != null) {
                    editor.hideInheritedPort();
                }
            }
        }
    }
}
