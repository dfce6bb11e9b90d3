package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.Activity;

import com.google.android.gms.common.api.Status;

class CredentialResolveCallback extends com.google.android.gms.common.api.j_2 {
    final BaseLoginFragment host;

    CredentialResolveCallback(BaseLoginFragment fragment, Activity activity, int i) {
        super(activity, i);
        host = fragment;
    }

    @Override
    public void b(Status status) {
        // Failure path ends exactly like success: log the status message, then reconnect the
        // host's client.
        l.a.b_2.a("onUnresolvableFailure", new Object[0]);
        l.a.b_2.a("status message: %s", status.getStatusMessage());
        host.connectGoogleApi();
    }

    @Override
    public void b(com.google.android.gms.common.api.k_2 result) {
        handleResult((Status) result);
    }

    /**
     * Success and failure both call connectGoogleApi, so the host reconnects whatever the outcome.
     */
    public void handleResult(Status status) {
        l.a.b_2.a("onSuccess", new Object[0]);
        l.a.b_2.a("status message: %s", status.getStatusMessage());
        host.connectGoogleApi();
    }
}
