package com.server.auditor.ssh.client.crypto.interfaces;

import javax.crypto.SecretKey;

/** Told the key a derivation produced (null when it failed). */
public interface KeyCallback {
    void onKeyDerived(SecretKey key);
}
