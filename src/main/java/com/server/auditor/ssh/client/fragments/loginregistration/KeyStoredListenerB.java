/*
 * When a key is stored, calls setupEditorActionListener on the captured LoginFragment; the
 * fragment stays referenced for as long as this listener lives.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import com.server.auditor.ssh.client.crypto.keys.KeyStoredListener;

public final class KeyStoredListenerB implements KeyStoredListener {
    private final LoginFragment fragment;

    public KeyStoredListenerB(LoginFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onKeyStored() {
        this.fragment.setupEditorActionListener();
    }
}
