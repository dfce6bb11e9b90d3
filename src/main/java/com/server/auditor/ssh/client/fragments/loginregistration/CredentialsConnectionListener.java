/*
 * Google Play services result callback that hands each result to
 * LoginFragment.onCredentialRetrieved.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

public final class CredentialsConnectionListener implements ResultCallback {

    private final LoginFragment fragment;

    public CredentialsConnectionListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override // com.google.android.gms.common.api.ResultCallback
    public final void onResult(Result result) {
        LoginFragment loginFragment = this.fragment;
        // The cast assumes the callback is registered only for a credential request, so any other
        // Result type throws ClassCastException here.
        loginFragment.onCredentialRetrieved((CredentialRequestResult)result);
    }
}
