package com.server.auditor.ssh.client.portforward.ui;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class RequiredFieldValidator implements Validator<String> {
    final PortForwardingFragment fragment;

    RequiredFieldValidator(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(String text) {
        // Null and zero-length text are invalid. Whitespace-only text passes.
        return !TextUtils.isEmpty(text);
    }
}
