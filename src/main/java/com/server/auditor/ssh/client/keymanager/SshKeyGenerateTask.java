/*
 * Generates an SSH key pair off the main thread and, on success, stores it as a new key record and
 * starts a full sync. The key type, size and optional passphrase given to the constructor become
 * generator options. An exception, or a key with an empty public or private half, cancels the task
 * and nothing is saved.
 */
package com.server.auditor.ssh.client.keymanager;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.crystalnix.termius.libtermius.Keygen;
import com.crystalnix.termius.libtermius.SshKey;
import com.crystalnix.termius.libtermius.wrappers.options.KeygenOptions;
import com.crystalnix.terminal.transport.ssh.keys.SshKeyType;
import com.crystalnix.terminal.utils.reporting.CrashReporter;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SshKeyGenerateTask extends AsyncTask<Void, Integer, Void> {
    private String label;
    private String passphrase;
    private boolean savePassphrase;
    private Integer bits;
    private SshKeyType keyType;

    SshKeyGenerateTask(String label, String passphrase, Integer bits, SshKeyType keyType, boolean savePassphrase) {
        this.label = label;
        this.passphrase = passphrase;
        this.bits = bits;
        this.keyType = keyType;
        this.savePassphrase = savePassphrase;
    }

    /**
     * Maps an elliptic-curve size to its curve name, so 384 gives "nistp384". Any other size gives
     * an empty string.
     */
    private String curveNameForBits(int bits) {
        switch (bits) {
            case 256:
                return "nistp256";
            case 384:
                return "nistp384";
            case 521:
                return "nistp521";
            default:
                return "";
        }
    }

    /**
     * Key types other than 1, 2 and 3 get no size option at all.
     */
    private void applyKeySize(KeygenOptions options, int bits) {
        // Types 1 and 2 take a bit length, type 3 takes a curve name
        switch (options.getKeyType()) {
            case 1:
            case 2:
                options.setBits(bits);
                break;
            case 3:
                options.setCurve(curveNameForBits(bits));
                break;
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected Void doInBackground(Void... params) {
        final String lLabel = label;
        final String lPassphrase = passphrase;
        // Unboxes the size, so a null size fails here, before the try block.
        final int lBits = bits;
        // The stored type is the enum's name, or null when the type is NONE.
        final String lKeyType = keyType != SshKeyType.NONE ? keyType.name() : null;

        SshKey secretKey = null;
        boolean isSuccess = false;
        try {
            KeygenOptions options = new KeygenOptions();
            // The generator receives the type as the enum's ordinal, so the order of the enum
            // constants matters.
            options.setKeyType(keyType.ordinal());
            options.setIncludePublicKey(true);
            applyKeySize(options, lBits);

            // Only a non-empty passphrase switches to encoding 2 and encrypts the key; otherwise
            // the generator's defaults apply.
            if (!TextUtils.isEmpty(lPassphrase)) {
                options.setEncoding(2);
                options.setPassword(lPassphrase);
            }

            secretKey = Keygen.generateSshKey(options);
            // Counts as a success only when both halves of the key come back non-empty.
            isSuccess = !TextUtils.isEmpty(secretKey.getPublicKey())
                    && !TextUtils.isEmpty(secretKey.getPrivateKey());
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.getInstance().getClient().logException(e);
            // A thrown exception is logged to the crash reporter and cancels the task. isSuccess
            // stays false, so the else branch below cancels as well.
            cancel(true);
        }

        if (isSuccess) {
            // Locale.US keeps the timestamp digits in ASCII whatever the device locale is.
            String mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            // The passphrase is stored only when the user chose to save it; otherwise the record
            // gets null.
            SshKeyDBModel sshKeyDBModel = new SshKeyDBModel(lLabel,
                    savePassphrase ? lPassphrase : null, secretKey.getPrivateKey(),
                    secretKey.getPublicKey(), lKeyType, mDate);

            App.getInstance().getSshKeyApiAdapter().postItem(sshKeyDBModel);
            // The full sync starts right after the new record is posted.
            App.getInstance().getSyncServiceHelper().startFullSync();
        } else {
            cancel(true);
        }

        return null;
    }
}
