/*
 * A Kotlin function reference bound to one TermiusTrialExpiredFragment. When it is invoked with no
 * arguments, it shows the basic plan layout on that fragment and returns Unit.
 */
package com.server.auditor.ssh.client.navigation;

final class BasicSlideUpdateReference extends kotlin.jvm.internal.FunctionReference implements kotlin.jvm.functions.Function0 {
    BasicSlideUpdateReference(TermiusTrialExpiredFragment fragment) {
        // Arity is 0, and the fragment becomes the bound receiver that updateBasicSlide reads
        // back.
        super(0, fragment);
    }

    @Override
    public final String getName() {
        return "updateBasicSlideAsCurrent";
    }

    @Override
    public final kotlin.reflect.KDeclarationContainer getOwner() {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(TermiusTrialExpiredFragment.class);
    }

    @Override
    public final String getSignature() {
        // This is the JVM descriptor of a no-argument void method, reported to Kotlin reflection
        // together with getName and getOwner.
        return "updateBasicSlideAsCurrent()V";
    }

    @Override
    public Object invoke() {
        updateBasicSlide();
        return kotlin.Unit.INSTANCE;
    }

    public final void updateBasicSlide() {
        TermiusTrialExpiredFragment.showBasicPlanLayoutFrom((TermiusTrialExpiredFragment) this.receiver);
    }
}
