package com.server.auditor.ssh.client.portforward.ui;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class PortRangeValidator implements Validator<String> {
    final PortForwardingFragment fragment;

    PortRangeValidator(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean validate(String text) {
        // Empty text passes, because emptiness is left to the required check. 1 to 65535 pass;
        // 0, 65536 and text of more than five digits fail. Non-numeric text throws
        // NumberFormatException.
        return TextUtils.isEmpty(text) || text.length() <= 5 && Integer.valueOf(text) > 0
                && Integer.valueOf(text) < 65536;
    }
}
