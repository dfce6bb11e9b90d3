/*
 * Handles completion of a Firebase instance-ID request for SshNavigationDrawerActivity. On
 * success, it compares the token with the one stored under fcm_push_token. Only when the token
 * differs does it save the new token as UTF-8, mark it for resending, and ask the sync service to
 * activate the device if a user is authorized. Failed tasks, throwing getResult calls and null
 * results all end the handler without changes.
 */
package com.server.auditor.ssh.client.navigation;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

import kotlin.text.Charsets;

class FcmTokenListener implements OnCompleteListener<InstanceIdResult> {
    final SshNavigationDrawerActivity this$0;

    FcmTokenListener(SshNavigationDrawerActivity sshNavigationDrawerActivity) {
        this.this$0 = sshNavigationDrawerActivity;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            return;
        }
        InstanceIdResult instanceIdResult;
        try {
            // Any Throwable from getResult abandons the update and leaves the stored token as it
            // was.
            instanceIdResult = task.getResult();
        } catch (Throwable e) {
            return;
        }
        if (instanceIdResult == null) {
            try {
                // The exception is fetched and discarded, so a null result ends the handler
                // silently.
                task.getException();
            } catch (Throwable e) {
            }
            return;
        }
        String token = instanceIdResult.getToken();
        KeyValueStorage keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage();
        // Only store and resend the token when it differs from the saved one.
        if (!token.equals(new String(keyValueStorage.getBytes("fcm_push_token", new byte[0])))) {
            keyValueStorage.putBytes("fcm_push_token", token.getBytes(Charsets.UTF_8));
            // The resend flag is set whether or not a user is authorized; device activation below
            // runs only for authorized users.
            TermiusStorage.getInstance().getPreferences().edit().putBoolean("is_need_resend_fcm_push_token", true).apply();
            if (TermiusStorage.getInstance().isUserAuthorized()) {
                App.getInstance().getSyncServiceHelper().activateDevice();
            }
        }
    }
}
