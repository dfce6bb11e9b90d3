/*
 * Adapts SecretInputHandler to InputCallback by forwarding each onComplete to the handler's
 * onInputComplete.
 */
package com.server.auditor.ssh.client.crypto;

import com.server.auditor.ssh.client.interfaces.InputCallback;

public final class ActionCallback implements InputCallback {

    private final SecretInputHandler p;

    public ActionCallback(SecretInputHandler p) {
        this.p = p;
    }

    @Override
    public final void onComplete() {
        this.p.onInputComplete();
    }
}
