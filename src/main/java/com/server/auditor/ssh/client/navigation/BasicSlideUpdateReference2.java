/*
 * Wraps a ChoosePlanFragment as a no-argument Kotlin function reference. invoke runs
 * showBasicState on the bound fragment and returns Unit, while getName, getOwner and getSignature
 * describe the referenced member for Kotlin reflection.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class BasicSlideUpdateReference2 extends FunctionReference implements Function0 {
    BasicSlideUpdateReference2(ChoosePlanFragment choosePlanFragment) {
        // 0 is the arity, matching Function0, and the fragment becomes the receiver that invoke_2
        // casts back.
        super(0, choosePlanFragment);
    }

    @Override
    public final String getName() {
        return "updateBasicSlideAsCurrent";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ChoosePlanFragment.class);
    }

    @Override
    public final String getSignature() {
        // JVM descriptor form: no parameters, void return.
        return "updateBasicSlideAsCurrent()V";
    }

    @Override
    public Object invoke() {
        invoke_2();
        // Function0.invoke must return an Object, so the void call is followed by Unit.INSTANCE.
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        ChoosePlanFragment.showBasicState((ChoosePlanFragment) this.receiver);
    }
}
