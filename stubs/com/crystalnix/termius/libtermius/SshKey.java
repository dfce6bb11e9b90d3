// A replacement for the terminal library's generated key, which is not available; written from
// its callers: the OpenSSH private key text and the one-line public key.
package com.crystalnix.termius.libtermius;

public final class SshKey {

    private final String privateKey;
    private final String publicKey;

    public SshKey(String privateKey, String publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
