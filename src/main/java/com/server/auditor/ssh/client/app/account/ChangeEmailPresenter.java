package com.server.auditor.ssh.client.app.account;

import android.os.Bundle;

import c.e.c.p;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;

import kotlinx.coroutines.E;
import kotlinx.coroutines.F;
import kotlinx.coroutines.Ha;
import kotlinx.coroutines.U;
import kotlinx.coroutines.la;

/**
 * Drives the change-email flow. Every operation except submitAuthyCode runs as a block launched in
 * scope, which is built on this presenter's own job.
 */
public final class ChangeEmailPresenter implements AuthRepository {

    private final KeyValueStorage keyValueStorage;
    private final AuthListener callback;
    private final p serializer;
    private ChangeEmailModel model;
    private final la job;
    private final E scope;

    public ChangeEmailPresenter(KeyValueStorage keyValueStorage, AuthListener callback) {
        super();
        this.keyValueStorage = keyValueStorage;
        this.callback = callback;
        this.serializer = new p();
        // Placeholder until the first request. Calling submitAuthyCode before any request sends
        // this model with only the token set.
        this.model = new ChangeEmailModel("", "");
        this.job = Ha.a(null, 1, null);
        this.scope = F.a(U.c().plus(this.job));
    }

    // Accessors used by the coroutine blocks launched from this presenter.
    public static final AuthListener getCallback(ChangeEmailPresenter presenter) {
        return presenter.callback;
    }

    public static final void requestChangeEmail(ChangeEmailPresenter presenter, ChangeEmailModel model) {
        presenter.requestChangeEmail(model);
    }

    public static final p getSerializer(ChangeEmailPresenter presenter) {
        return presenter.serializer;
    }

    public static final KeyValueStorage getKeyValueStorage(ChangeEmailPresenter presenter) {
        return presenter.keyValueStorage;
    }

    public static final ChangeEmailModel getModel(ChangeEmailPresenter presenter) {
        return presenter.model;
    }

    @Override
    public void fetchAccount() {
        kotlinx.coroutines.d_2.a(this.scope, null, null,
                new FetchAccountContinuation(this, null), 3, null);
    }

    @Override
    public void processResult(int resultCode, Bundle data) {
        kotlinx.coroutines.d_2.a(this.scope, null, null,
                new ProcessResultContinuation(this, data, resultCode, null), 3, null);
    }

    @Override
    public void submitAuthyCode(String code) {
        // The code is added to the last requested model, and that same request is sent again.
        this.model.setAuthyToken(code);
        this.requestChangeEmail(this.model);
    }

    @Override
    public void changeEmail(String newEmail, String password) {
        kotlinx.coroutines.d_2.a(this.scope, null, null,
                new ChangeEmailContinuation(this, password, newEmail, null), 3, null);
    }

    /**
     * The model is stored before sending, so a later submitAuthyCode can resend it with a token.
     */
    private final void requestChangeEmail(ChangeEmailModel model) {
        this.model = model;
        SAFactory saFactory = SAFactory.getInstance();
        saFactory.getAuthRepository().requestChangeEmail(model);
    }
}
