/*
 * Task completion listener that passes both the remote config instance and the finished task to
 * SshNavigationDrawerActivity.onRemoteConfigFetched. It fires for successful and failed tasks
 * alike, and only the task's own status tells them apart.
 */
package com.server.auditor.ssh.client.navigation;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class RemoteConfigListener implements OnCompleteListener<Void> {
    private final FirebaseRemoteConfig remoteConfig;

    public RemoteConfigListener(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    @Override
    public final void onComplete(Task<Void> it) {
        SshNavigationDrawerActivity.onRemoteConfigFetched(this.remoteConfig, it);
    }
}
