/*
 * Kotlin function reference that lets the details fragment's reconnect handler be passed where a
 * one-argument function is expected. invoke casts its argument to View, calls the fragment's
 * static onReconnectClick with the bound receiver, and returns Unit. The name and signature
 * strings describe the reference for Kotlin reflection and equality.
 */
package com.server.auditor.ssh.client.history;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class ReconnectClickLambda extends FunctionReference implements Function1 {
    ReconnectClickLambda(HistoryDetailsFragment historyDetailsFragment) {
        // The arity is 1, and the fragment becomes the bound receiver that onReconnectClick later
        // receives.
        super(1, historyDetailsFragment);
    }

    public final void onReconnectClick(View p1) {
        HistoryDetailsFragment.onReconnectClick((HistoryDetailsFragment) this.receiver, p1);
    }

    @Override // kotlin.jvm.internal.CallableReference
    public final String getName() {
        return "onReconnectClickListener";
    }

    @Override // kotlin.jvm.internal.CallableReference
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(HistoryDetailsFragment.class);
    }

    @Override // kotlin.jvm.internal.CallableReference
    public final String getSignature() {
        return "onReconnectClickListener(Landroid/view/View;)V";
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        onReconnectClick((View) obj);
        return Unit.INSTANCE;
    }
}
