package com.server.auditor.ssh.client.crypto.keys;

/** Told when the account's keys have been derived and stored. */
public interface KeyStoredListener {
    void onKeyStored();
}
