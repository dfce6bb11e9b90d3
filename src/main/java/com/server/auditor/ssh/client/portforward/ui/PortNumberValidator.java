package com.server.auditor.ssh.client.portforward.ui;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class PortNumberValidator implements Validator<String> {
    final PortForwardingFragment fragment;

    PortNumberValidator(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean validate(String text) {
        // Empty text passes, because emptiness is left to the required check. 65535 passes and
        // 65536 fails, as does text of more than five digits. Non-numeric text throws
        // NumberFormatException.
        return TextUtils.isEmpty(text) || text.length() <= 5 && Integer.valueOf(text) > 0
                && Integer.valueOf(text) < 65536;
    }
}
