/*
 * Starts a profile request on the sync service helper when the presenter's fetchAccount coroutine
 * runs. Nothing returned by getUserProfile is read here.
 */
package com.server.auditor.ssh.client.app.account;

import com.server.auditor.ssh.client.app.App;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** ChangeEmailPresenter.fetchAccount's block: asks the server for the account's profile. */
final class FetchAccountContinuation implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final ChangeEmailPresenter presenter;

    FetchAccountContinuation(ChangeEmailPresenter presenter, Continuation<? super Unit> completion) {
        this.presenter = presenter;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        App.getInstance().getSyncServiceHelper().getUserProfile();
        // Returns Unit at once, so the coroutine ends as soon as the request has been handed to
        // the helper.
        return Unit.INSTANCE;
    }
}
