// A replacement for the terminal library's key generation options, which are not available;
// written from their callers. Key type: the ordinal of SshKeyType (1 RSA, 2 DSA, 3 ECDSA,
// 4 ED25519); encoding 2 with a password writes the private key encrypted.
package com.crystalnix.termius.libtermius.wrappers.options;

public final class KeygenOptions {

    private int keyType;
    private int bits;
    private String curve;
    private int encoding;
    private String password;
    private boolean includePublicKey;

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public String getCurve() {
        return curve;
    }

    public void setCurve(String curve) {
        this.curve = curve;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isIncludePublicKey() {
        return includePublicKey;
    }

    public void setIncludePublicKey(boolean includePublicKey) {
        this.includePublicKey = includePublicKey;
    }
}
