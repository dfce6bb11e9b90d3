package com.server.auditor.ssh.client.portforward.ui;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class RequiredValueValidator implements Validator<String> {
    final PortForwardingFragment fragment;

    RequiredValueValidator(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(String text) {
        // Same rule as RequiredFieldValidator: null or zero-length text is invalid.
        // Whitespace-only text passes.
        return !TextUtils.isEmpty(text);
    }
}
