package com.server.auditor.ssh.client.portforward.ui;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class RequiredFieldValidator implements Validator<String> {
    final PortForwardingFragment fragment;

    RequiredFieldValidator(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean validate(String text) {
        // Null and zero-length text are invalid. The text comes trimmed, so whitespace-only text
        // is invalid too.
        return !TextUtils.isEmpty(text);
    }
}
