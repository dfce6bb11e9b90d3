package com.server.auditor.ssh.client.fragments.loginregistration;

import com.server.auditor.ssh.client.crypto.keys.KeyStoredListener;

/**
 * Same forwarding as the login variant, but each notification runs
 * RegistrationFragment.setupEditorActionListener on the captured fragment.
 */
public final class KeyStoredListenerD implements KeyStoredListener {
    private final RegistrationFragment fragment;

    public KeyStoredListenerD(RegistrationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onKeyStored() {
        this.fragment.setupEditorActionListener();
    }
}
