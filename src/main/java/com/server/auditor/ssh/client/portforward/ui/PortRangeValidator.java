package com.server.auditor.ssh.client.portforward.ui;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class PortRangeValidator implements Validator<String> {
    final PortForwardingFragment fragment;

    PortRangeValidator(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(String text) {
        // Empty text passes, because emptiness is left to the required check. 65535 passes and
        // 65536 fails. Non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(text) || Integer.valueOf(text) < 65536;
    }
}
