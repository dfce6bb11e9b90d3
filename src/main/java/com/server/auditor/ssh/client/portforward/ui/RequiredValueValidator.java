package com.server.auditor.ssh.client.portforward.ui;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class RequiredValueValidator implements Validator<String> {
    final PortForwardingFragment fragment;

    RequiredValueValidator(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean validate(String text) {
        // Same rule as RequiredFieldValidator: null or zero-length text is invalid. The text comes
        // trimmed, so whitespace-only text is invalid too.
        return !TextUtils.isEmpty(text);
    }
}
