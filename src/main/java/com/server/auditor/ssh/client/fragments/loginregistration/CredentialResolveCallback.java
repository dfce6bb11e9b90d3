/*
 * Handles the result of the credential save that BaseLoginFragment.saveCredential starts. The
 * parent class resolves resolvable failures through the activity with the given request code.
 * Success and unresolvable failure both log the status message and call the host's
 * connectGoogleApi, which disconnects its Google client.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.Activity;

import com.google.android.gms.common.api.Status;

class CredentialResolveCallback extends com.google.android.gms.common.api.ResolvingResultCallbacks {
    final BaseLoginFragment host;

    CredentialResolveCallback(BaseLoginFragment fragment, Activity activity, int i) {
        super(activity, i);
        host = fragment;
    }

    @Override
    public void onUnresolvableFailure(Status status) {
        timber.log.Timber.d("onUnresolvableFailure", new Object[0]);
        timber.log.Timber.d("status message: %s", status.getStatusMessage());
        host.connectGoogleApi();
    }

    @Override
    public void onSuccess(com.google.android.gms.common.api.Result result) {
        // The cast expects the save result to be a Status.
        handleResult((Status) result);
    }

    public void handleResult(Status status) {
        timber.log.Timber.d("onSuccess", new Object[0]);
        timber.log.Timber.d("status message: %s", status.getStatusMessage());
        host.connectGoogleApi();
    }
}
