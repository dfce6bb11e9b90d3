package com.server.auditor.ssh.client.keymanager;

import com.crystalnix.terminal.transport.ssh.keys.SshKeyType;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.util.security.SecurityUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The saved keys: a given private key is read and checked here, a key is saved marked for sync,
 * and the listeners (the screens that list keys) are told that the keys changed.
 */
public final class KeysProvider {

    /** Told on the main thread after a key was added. */
    public interface OnKeysChangedListener {
        void onKeysChanged();
    }

    private static final List<OnKeysChangedListener> listeners = new CopyOnWriteArrayList<>();

    private KeysProvider() {
    }

    public static void addListener(OnKeysChangedListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(OnKeysChangedListener listener) {
        listeners.remove(listener);
    }

    public static void notifyKeysChanged() {
        for (OnKeysChangedListener listener : listeners) {
            listener.onKeysChanged();
        }
    }

    /**
     * Opens a private key (OpenSSH or PEM) with its passphrase and gives the key to save with its
     * public key line. The passphrase is kept only when savePassphrase is set.
     *
     * @throws IllegalArgumentException when the text is no private key or the passphrase does
     *                                  not open it
     */
    public static SshKeyDBModel readPrivateKey(String label, String privateKey, String passphrase,
                                               boolean savePassphrase) {
        Iterator<KeyPair> keys;
        try {
            Iterable<KeyPair> pairs = SecurityUtils.loadKeyPairIdentities(null, null,
                    new ByteArrayInputStream(privateKey.getBytes(StandardCharsets.UTF_8)),
                    passphrase == null || passphrase.isEmpty() ? null : FilePasswordProvider.of(passphrase));
            keys = pairs == null ? null : pairs.iterator();
        } catch (Exception e) {
            throw new IllegalArgumentException("The private key cannot be read", e);
        }
        if (keys == null || !keys.hasNext()) {
            throw new IllegalArgumentException("Invalid format for ssh private key");
        }
        KeyPair pair = keys.next();
        return new SshKeyDBModel(label, savePassphrase ? passphrase : null, privateKey.trim() + "\n",
                PublicKeyEntry.toString(pair.getPublic()), keyType(pair.getPublic()).name(), null);
    }

    /** The type name the generator stores for a key of this kind. */
    private static SshKeyType keyType(PublicKey key) {
        return key instanceof RSAPublicKey ? SshKeyType.RSA : key instanceof DSAPublicKey ? SshKeyType.DSA
                : key instanceof ECPublicKey ? SshKeyType.ECDSA : SshKeyType.ED25519;
    }

    /** Saves a new key marked for sync, asks for a sync and tells the listeners. */
    public static void addKey(SshKeyDBModel key) {
        App.getInstance().getSshKeyApiAdapter().postItem(key);
        App.getInstance().getSyncServiceHelper().startFullSync();
        notifyKeysChanged();
    }
}
