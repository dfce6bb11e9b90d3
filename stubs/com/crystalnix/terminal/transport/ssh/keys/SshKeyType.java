// A replacement for the terminal library's key type, which is not available; written from its
// callers. The order is the numeric type Keygen takes: 1 and 2 take a bit length, 3 a curve.
package com.crystalnix.terminal.transport.ssh.keys;

public enum SshKeyType {
    NONE, RSA, DSA, ECDSA, ED25519
}
