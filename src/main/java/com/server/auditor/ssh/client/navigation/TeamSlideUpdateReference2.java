/*
 * Turns a ChoosePlanFragment into a zero-argument Kotlin function. Calling invoke runs
 * showTeamState on that fragment and yields Unit, while the overrides report the referenced
 * member's name, owning class and signature to Kotlin reflection.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class TeamSlideUpdateReference2 extends FunctionReference implements Function0 {
    TeamSlideUpdateReference2(ChoosePlanFragment choosePlanFragment) {
        // Arity 0 matches Function0, and the fragment is the bound receiver.
        super(0, choosePlanFragment);
    }

    @Override
    public final String getName() {
        return "updateTeamSlideAsCurrent";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ChoosePlanFragment.class);
    }

    @Override
    public final String getSignature() {
        // JVM descriptor: takes nothing, returns void.
        return "updateTeamSlideAsCurrent()V";
    }

    @Override
    public Object invoke() {
        // Unit.INSTANCE satisfies the Object return type of Function0.invoke.
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        ChoosePlanFragment.showTeamState((ChoosePlanFragment) this.receiver);
    }
}
