package com.server.auditor.ssh.client.keymanager;

import android.text.TextUtils;

import com.crystalnix.termius.libtermius.Keygen;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads ssh key files from disk into a model that can be saved to db.
 */
public class SshKeyImporter {

    private byte[] readFileBytes(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Reads the whole file into memory in 1024-byte chunks.
        byte[] buffer = new byte[1024];
        int length;

        try {
            while ((length = stream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
        } finally {
            stream.close();
        }

        return outputStream.toByteArray();
    }

    /**
     * Decodes with the platform default charset.
     */
    private String readFileText(File file) throws IOException {
        return new String(readFileBytes(file));
    }

    /**
     * Any read failure yields an empty string instead of an exception.
     */
    private String readFileTextQuietly(File file) {
        try {
            return new String(readFileBytes(file));
        } catch (Exception any) {
            any.printStackTrace();
            return "";
        }
    }

    /**
     * Import key from path. Label is the path.
     *
     * @param absPath path to private key file. Note, that public key file
     *                should have same name with ".pub" suffix.
     * @return SshKey ready to use in application.
     * @throws IOException when key disk read operation failed.
     * @throws IllegalArgumentException when key is not legal.
     */
    public SshKeyDBModel importKeyFromPath(final String absPath) throws IOException {
        return importKeyFromPathWithLabel(absPath, null);
    }

    /**
     * A null or empty label falls back to the path. The public key is looked up at the same path
     * plus ".pub".
     */
    SshKeyDBModel importKeyFromPathWithLabel(final String absPath,
            final String label) throws IOException {
        String keyLabel = TextUtils.isEmpty(label) ? absPath : label;
        String publicKeyPath = absPath + ".pub";
        File pkFile = new File(absPath);
        File pbFile = new File(publicKeyPath);

        String privateKeyText = readFileText(pkFile);
        // The 10000-character limit is checked before the format. Only a PuTTY key or text
        // starting with "-----" is accepted.
        if (privateKeyText.length() > 10000) {
            throw new IllegalArgumentException("Private key is too long");
        } else if (!Keygen.checkPrivateKeyIsPuttyKey(privateKeyText) &&
                !privateKeyText.startsWith("-----")) {
            throw new IllegalArgumentException("Invalid format for ssh private key");
        }

        String publicKeyText;
        // A missing or unreadable public key file gives an empty text here.
        if (pbFile.isFile()) {
            publicKeyText = readFileTextQuietly(pbFile);
            if (publicKeyText.length() > 10000) {
                throw new IllegalArgumentException("Public key is too long");
            }
        } else {
            publicKeyText = "";
        }

        // Imported keys always carry an empty passphrase.
        String passphrase = "";

        // The key is read as a pasted one is (refused when it cannot be), which gives its type
        // and the public key where no ".pub" file gives one.
        SshKeyDBModel key = KeysProvider.readPrivateKey(keyLabel, privateKeyText, null, false);
        return new SshKeyDBModel(keyLabel, passphrase, privateKeyText,
                TextUtils.isEmpty(publicKeyText) ? key.getPublicKey() : publicKeyText, key.getKeyType(), null);
    }
}
