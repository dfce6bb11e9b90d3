// A replacement for the terminal library's PuTTY key support, which is not available (nor is
// MINA SSHD's sshd-putty in the version the build uses); written from its callers. It reads
// PuTTY's private key files (formats 2 and 3; unencrypted or aes256-cbc with the passphrase:
// SHA-1 key derivation in format 2, Argon2 in format 3) into key pairs, checking the file's MAC.
package com.crystalnix.termius.libtermius;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.loader.KeyPairResourceParser;
import org.apache.sshd.common.session.SessionContext;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.common.util.security.eddsa.EdDSASecurityProviderUtils;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.Argon2Parameters;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PuttyKeyReader implements KeyPairResourceParser {

    public static final PuttyKeyReader INSTANCE = new PuttyKeyReader();

    private static boolean registered;

    private PuttyKeyReader() {
    }

    /** Lets SecurityUtils.loadKeyPairIdentities (logins, pasted keys) read PuTTY files too. */
    public static synchronized void register() {
        if (!registered) {
            SecurityUtils.setKeyPairResourceParser(
                    KeyPairResourceParser.aggregate(SecurityUtils.getKeyPairResourceParser(), INSTANCE));
            registered = true;
        }
    }

    @Override
    public boolean canExtractKeyPairs(NamedResource resourceKey, List<String> lines) {
        return !lines.isEmpty() && Keygen.checkPrivateKeyIsPuttyKey(lines.get(0).trim());
    }

    @Override
    public Collection<KeyPair> loadKeyPairs(SessionContext session, NamedResource resourceKey,
                                            FilePasswordProvider passwordProvider, List<String> lines)
            throws IOException, GeneralSecurityException {
        int version = lines.get(0).startsWith("PuTTY-User-Key-File-3:") ? 3 : 2;
        Map<String, String> fields = new HashMap<>();
        byte[] publicBlob = null;
        byte[] privateBlob = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            int colon = line.indexOf(": ");
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon);
            String value = line.substring(colon + 2);
            if (name.equals("Public-Lines") || name.equals("Private-Lines")) {
                int count = Integer.parseInt(value);
                StringBuilder base64 = new StringBuilder();
                for (int j = 0; j < count; j++) {
                    base64.append(lines.get(++i).trim());
                }
                byte[] data = Base64.getDecoder().decode(base64.toString());
                if (name.equals("Public-Lines")) {
                    publicBlob = data;
                } else {
                    privateBlob = data;
                }
            } else {
                fields.put(name, value);
            }
        }
        String algorithm = lines.get(0).substring(lines.get(0).indexOf(": ") + 2).trim();
        String encryption = fields.getOrDefault("Encryption", "none");
        if (publicBlob == null || privateBlob == null || !fields.containsKey("Private-MAC")) {
            throw new IOException("Incomplete PuTTY key file");
        }
        boolean encrypted = !encryption.equals("none");
        String passphrase = "";
        if (encrypted) {
            passphrase = passwordProvider == null ? null
                    : passwordProvider.getPassword(session, resourceKey, 0);
            if (passphrase == null || passphrase.isEmpty()) {
                throw new GeneralSecurityException("The PuTTY key needs its passphrase");
            }
            if (!encryption.equals("aes256-cbc")) {
                throw new GeneralSecurityException("Unsupported PuTTY key encryption " + encryption);
            }
        }
        byte[] password = passphrase.getBytes(StandardCharsets.UTF_8);

        // Format 2: SHA-1 of the passphrase gives the cipher key (zero IV) and the MAC key
        // (HMAC-SHA-1). Format 3: Argon2 gives the cipher key, IV and MAC key (HMAC-SHA-256;
        // an empty MAC key when unencrypted).
        byte[] cipherKey = new byte[32];
        byte[] iv = new byte[16];
        byte[] macKey;
        Digest macDigest;
        if (version == 2) {
            if (encrypted) {
                byte[] first = sha1(new byte[] {0, 0, 0, 0}, password);
                byte[] second = sha1(new byte[] {0, 0, 0, 1}, password);
                System.arraycopy(first, 0, cipherKey, 0, 20);
                System.arraycopy(second, 0, cipherKey, 20, 12);
            }
            macKey = sha1("putty-private-key-file-mac-key".getBytes(StandardCharsets.US_ASCII), password);
            macDigest = new SHA1Digest();
        } else {
            macKey = new byte[0];
            if (encrypted) {
                byte[] derived = argon2(fields, password);
                System.arraycopy(derived, 0, cipherKey, 0, 32);
                System.arraycopy(derived, 32, iv, 0, 16);
                macKey = Arrays.copyOfRange(derived, 48, 80);
            }
            macDigest = new SHA256Digest();
        }
        if (encrypted) {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cipherKey, "AES"), new IvParameterSpec(iv));
            privateBlob = cipher.doFinal(privateBlob);
        }

        ByteArrayBuffer macData = new ByteArrayBuffer();
        macData.putString(algorithm);
        macData.putString(encryption);
        macData.putString(fields.getOrDefault("Comment", ""));
        macData.putBytes(publicBlob);
        macData.putBytes(privateBlob);
        HMac hmac = new HMac(macDigest);
        hmac.init(new KeyParameter(macKey));
        hmac.update(macData.array(), 0, macData.wpos());
        byte[] mac = new byte[hmac.getMacSize()];
        hmac.doFinal(mac, 0);
        if (!MessageDigest.isEqual(mac, hex(fields.get("Private-MAC")))) {
            throw new GeneralSecurityException(encrypted ? "Wrong passphrase for the PuTTY key" : "Corrupt PuTTY key file");
        }

        PublicKey publicKey = new ByteArrayBuffer(publicBlob).getRawPublicKey();
        return Collections.singletonList(new KeyPair(publicKey, privateKey(publicKey, new ByteArrayBuffer(privateBlob))));
    }

    private static PrivateKey privateKey(PublicKey publicKey, Buffer blob) throws GeneralSecurityException {
        if (publicKey instanceof RSAPublicKey) {
            RSAPublicKey rsa = (RSAPublicKey) publicKey;
            BigInteger d = blob.getMPInt();
            BigInteger p = blob.getMPInt();
            BigInteger q = blob.getMPInt();
            BigInteger iqmp = blob.getMPInt();
            return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(rsa.getModulus(),
                    rsa.getPublicExponent(), d, p, q, d.mod(p.subtract(BigInteger.ONE)),
                    d.mod(q.subtract(BigInteger.ONE)), iqmp));
        } else if (publicKey instanceof DSAPublicKey) {
            DSAParameterSpec params = (DSAParameterSpec) ((DSAPublicKey) publicKey).getParams();
            return KeyFactory.getInstance("DSA").generatePrivate(
                    new DSAPrivateKeySpec(blob.getMPInt(), params.getP(), params.getQ(), params.getG()));
        } else if (publicKey instanceof ECPublicKey) {
            return KeyFactory.getInstance("EC").generatePrivate(
                    new ECPrivateKeySpec(blob.getMPInt(), ((ECPublicKey) publicKey).getParams()));
        }
        // Ed25519: the 32-byte private key (seed)
        return EdDSASecurityProviderUtils.generateEDDSAPrivateKey(blob.getBytes());
    }

    private static byte[] argon2(Map<String, String> fields, byte[] password) throws GeneralSecurityException {
        String flavour = fields.getOrDefault("Key-Derivation", "");
        int type = flavour.equals("Argon2id") ? Argon2Parameters.ARGON2_id
                : flavour.equals("Argon2i") ? Argon2Parameters.ARGON2_i
                : flavour.equals("Argon2d") ? Argon2Parameters.ARGON2_d : -1;
        if (type < 0) {
            throw new GeneralSecurityException("Unsupported PuTTY key derivation " + flavour);
        }
        Argon2BytesGenerator generator = new Argon2BytesGenerator();
        generator.init(new Argon2Parameters.Builder(type)
                .withVersion(Argon2Parameters.ARGON2_VERSION_13)
                .withMemoryAsKB(Integer.parseInt(fields.get("Argon2-Memory")))
                .withIterations(Integer.parseInt(fields.get("Argon2-Passes")))
                .withParallelism(Integer.parseInt(fields.get("Argon2-Parallelism")))
                .withSalt(hex(fields.get("Argon2-Salt")))
                .build());
        byte[] derived = new byte[80];
        generator.generateBytes(password, derived);
        return derived;
    }

    private static byte[] sha1(byte[] prefix, byte[] password) throws GeneralSecurityException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(prefix);
        return sha1.digest(password);
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
