// A replacement for the terminal library's key generator, which is not available; written from
// its callers. It hands on to Apache MINA SSHD: the key pair from KeyUtils, the private key in
// the OpenSSH format (encrypted with the password when asked), the public key as one
// "type base64" line.
package com.crystalnix.termius.libtermius;

import com.crystalnix.termius.libtermius.wrappers.options.KeygenOptions;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyEncryptionContext;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.keyprovider.KeyPairProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

public final class Keygen {

    private Keygen() {
    }

    /** Options' key type: 1 RSA and 2 DSA take bits, 3 ECDSA takes a curve "nistpN", 4 Ed25519. */
    public static SshKey generateSshKey(KeygenOptions options) throws IOException, GeneralSecurityException {
        KeyPair pair;
        switch (options.getKeyType()) {
            case 1:
                pair = KeyUtils.generateKeyPair(KeyPairProvider.SSH_RSA, options.getBits());
                break;
            case 2:
                pair = KeyUtils.generateKeyPair(KeyPairProvider.SSH_DSS, options.getBits());
                break;
            case 3:
                String curve = options.getCurve();
                pair = KeyUtils.generateKeyPair("ecdsa-sha2-" + curve,
                        Integer.parseInt(curve.substring("nistp".length())));
                break;
            case 4:
                pair = KeyUtils.generateKeyPair(KeyPairProvider.SSH_ED25519, 256);
                break;
            default:
                throw new IllegalArgumentException("Unknown key type " + options.getKeyType());
        }
        OpenSSHKeyEncryptionContext encryption = null;
        if (options.getEncoding() == 2 && options.getPassword() != null) {
            encryption = new OpenSSHKeyEncryptionContext();
            encryption.setPassword(options.getPassword());
            encryption.setCipherName(OpenSSHKeyEncryptionContext.AES);
            encryption.setCipherType("256");
            encryption.setCipherMode("CTR");
        }
        ByteArrayOutputStream privateKey = new ByteArrayOutputStream();
        OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(pair, "", encryption, privateKey);
        String publicKey = options.isIncludePublicKey() ? PublicKeyEntry.toString(pair.getPublic()) : "";
        return new SshKey(new String(privateKey.toByteArray(), StandardCharsets.UTF_8), publicKey);
    }

    /** A PuTTY private key file starts with its format line. */
    public static boolean checkPrivateKeyIsPuttyKey(String privateKey) {
        return privateKey != null && privateKey.startsWith("PuTTY-User-Key-File-");
    }
}
