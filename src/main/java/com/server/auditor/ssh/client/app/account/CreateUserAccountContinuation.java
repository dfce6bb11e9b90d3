/*
 * Holds the suspended state of createSpecificUserAccount on the loader: the saved values, the
 * resume label and the last result. Resuming stores the result, marks the label and calls back
 * into that method, which reads this object to continue from where it suspended.
 */
package com.server.auditor.ssh.client.app.account;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(
        c = "com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl",
        f = "UserAccountInteractor.kt",
        l = {172, 224},
        m = "createSpecificUserAccount"
)
final class CreateUserAccountContinuation extends ContinuationImpl {
    // Values kept across suspension points.
    Object savedFirst;
    Object savedSecond;
    int label;

    // Value or failure passed in when the coroutine resumes.
    Object result;

    final PremiumStatusLoader interactor;

    CreateUserAccountContinuation(PremiumStatusLoader interactor, Continuation completion) {
        super(completion);
        this.interactor = interactor;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the call as a resumption of the suspended state machine.
        this.label |= Integer.MIN_VALUE;
        return this.interactor.createSpecificUserAccount(this);
    }
}
