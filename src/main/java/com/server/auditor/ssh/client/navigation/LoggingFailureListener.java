/*
 * Logs the exception of a failed Play Services task through Timber at error level and does nothing
 * else.
 */
package com.server.auditor.ssh.client.navigation;

import com.google.android.gms.tasks.OnFailureListener;

import timber.log.Timber;

class LoggingFailureListener implements OnFailureListener {
    final SshNavigationDrawerActivity this$0;

    LoggingFailureListener(SshNavigationDrawerActivity sshNavigationDrawerActivity) {
        this.this$0 = sshNavigationDrawerActivity;
    }

    @Override
    public void onFailure(Exception exception) {
        Timber.e(exception);
    }
}
