/*
 * Drives the change-email flow on the main thread. Each request runs in a coroutine launched in a
 * scope built from the main dispatcher plus one parent job, so cancelPendingRequests can stop
 * every in-flight child while the scope stays usable. The stored model holds the last request, so
 * an Authy code can be added and the same request resent through the auth repository from
 * SAFactory.
 */
package com.server.auditor.ssh.client.app.account;

import android.os.Bundle;

import com.google.gson.Gson;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class ChangeEmailPresenter implements AuthRepository {

    private final KeyValueStorage keyValueStorage;
    private final AuthListener callback;
    private final Gson serializer;
    private ChangeEmailModel model;
    private final Job job;
    private final CoroutineScope scope;

    public ChangeEmailPresenter(KeyValueStorage keyValueStorage, AuthListener callback) {
        super();
        this.keyValueStorage = keyValueStorage;
        this.callback = callback;
        this.serializer = new Gson();
        // Placeholder with two empty strings; calling submitAuthyCode before any request would
        // send it as it is.
        this.model = new ChangeEmailModel("", "");
        // Standalone parent job for the scope. Only its children are ever cancelled, so it stays
        // active for later launches.
        this.job = JobKt.Job((Job) null);
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(this.job));
    }

    // Accessors used by the coroutine blocks launched from this presenter.
    public static final AuthListener getCallback(ChangeEmailPresenter presenter) {
        return presenter.callback;
    }

    public static final void requestChangeEmail(ChangeEmailPresenter presenter, ChangeEmailModel model) {
        presenter.requestChangeEmail(model);
    }

    public static final Gson getSerializer(ChangeEmailPresenter presenter) {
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
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new FetchAccountContinuation(this, null));
    }

    @Override
    public void processResult(int resultCode, Bundle data) {
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ProcessResultContinuation(this, data, resultCode, null));
    }

    @Override
    public void submitAuthyCode(String code) {
        // Reuses the stored model, so the token is attached to the last email request that was
        // sent.
        this.model.setAuthyToken(code);
        this.requestChangeEmail(this.model);
    }

    @Override
    public void changeEmail(String newEmail, String password) {
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ChangeEmailContinuation(this, password, newEmail, null));
    }

    @Override
    public void cancelPendingRequests() {
        // Ongoing fetch, result and change-email coroutines stop, but nothing here resets the
        // stored model.
        JobKt.cancelChildren(this.job, null);
    }

    private final void requestChangeEmail(ChangeEmailModel model) {
        // Saved before sending, so a later Authy prompt can resubmit this same model.
        this.model = model;
        SAFactory saFactory = SAFactory.getInstance();
        saFactory.getAuthRepository().requestChangeEmail(model);
    }
}
