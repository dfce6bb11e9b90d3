/*
 * Runs the account-state reload as a resumable coroutine body. On the first pass it asks
 * PremiumStatusLoader.createSpecificUserAccount for the state. If that call suspends, this same
 * object is resumed later with the result. Either way the state then goes to publish, which
 * updates the LiveData and may tell the account listener.
 */
package com.server.auditor.ssh.client.app.account;

import com.server.auditor.ssh.client.models.SyncState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * AccountPreferencesListener's block: works the account state out again
 * (PremiumStatusLoader.createSpecificUserAccount, which suspends) and shows it.
 */
@SuppressWarnings("unchecked")
final class ReloadPremiumStatusContinuation extends SuspendLambda
        implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final AccountPreferencesListener listener;
    /**
     * Records progress through invokeSuspend: 0 before the loader call, 1 once the call has been
     * made, so a resume goes straight on to publishing the result.
     */
    private int label;

    ReloadPremiumStatusContinuation(AccountPreferencesListener listener, Continuation<? super Unit> completion) {
        super(2, (Continuation<Object>) (Continuation<?>) completion);
        this.listener = listener;
    }

    @Override
    public Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Each start gets a fresh instance, so each launch begins with its label at 0.
        return (Continuation<Unit>) (Continuation<?>) new ReloadPremiumStatusContinuation(listener, (Continuation<? super Unit>) completion);
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        return ((ReloadPremiumStatusContinuation) (Object) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                // Passing this object as the continuation lets the loader resume this block with
                // the SyncState once the IO work is done.
                result = listener.interactor.createSpecificUserAccount(this);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        listener.interactor.publish((SyncState) result);
        return Unit.INSTANCE;
    }
}
