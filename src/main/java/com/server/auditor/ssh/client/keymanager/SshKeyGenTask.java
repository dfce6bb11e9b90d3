package com.server.auditor.ssh.client.keymanager;

import android.widget.Toast;

import com.crystalnix.terminal.transport.ssh.keys.SshKeyType;
import com.server.auditor.ssh.client.R;

/**
 * The key generator screen's task: its progress dialog shows while the key is made; a saved key
 * tells KeysProvider's listeners and closes the screen, a failure says so and keeps it open.
 */
class SshKeyGenTask extends SshKeyGenerateTask {

    private final SshKeyGenActivity activity;

    SshKeyGenTask(SshKeyGenActivity activity, String label, String passphrase, int bits,
                  SshKeyType keyType, boolean savePassphrase) {
        super(label, passphrase, bits, keyType, savePassphrase);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

    @Override
    protected void onPostExecute(Void result) {
        if (activity.isProgressShowing()) {
            activity.progressDialog.dismiss();
        }
        KeysProvider.notifyKeysChanged();
        activity.finish();
    }

    @Override
    protected void onCancelled(Void result) {
        if (activity.isProgressShowing()) {
            activity.progressDialog.dismiss();
        }
        Toast.makeText(activity, R.string.toast_key_gen_failed, Toast.LENGTH_LONG).show();
    }
}
