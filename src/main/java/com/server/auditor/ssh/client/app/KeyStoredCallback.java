package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.crypto.keys.KeyStoredListener;

/**
 * Callback tied to one TermiusStorage, fixed when it is constructed.
 */
class KeyStoredCallback implements KeyStoredListener {

    final TermiusStorage owner;

    KeyStoredCallback(TermiusStorage storage) {
        owner = storage;
    }

    // Nothing to do once the key has been stored.
    @Override
    public void onKeyStored() {}
}
