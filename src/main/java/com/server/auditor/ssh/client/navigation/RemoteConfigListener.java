package com.server.auditor.ssh.client.navigation;

/**
 * Passes each callback value to SshNavigationDrawerActivity together with the remote config held
 * here.
 */
public final class RemoteConfigListener implements c.e.a.a.e.c_2 {
    private final com.google.firebase.remoteconfig.a_2 remoteConfig;

    public RemoteConfigListener(com.google.firebase.remoteconfig.a_2 remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    @Override
    public final void a(c.e.a.a.e.h_2 it) {
        SshNavigationDrawerActivity.access$4000(this.remoteConfig, it);
    }
}
