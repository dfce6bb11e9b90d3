/*
 * A Kotlin function reference bound to one TermiusTrialExpiredFragment. When it is invoked with no
 * arguments, it shows the premium plan layout on that fragment and returns Unit.
 */
package com.server.auditor.ssh.client.navigation;

final class PremiumSlideUpdateReference extends kotlin.jvm.internal.FunctionReference implements kotlin.jvm.functions.Function0 {
    PremiumSlideUpdateReference(TermiusTrialExpiredFragment fragment) {
        // Arity is 0, and the fragment becomes the bound receiver that updatePremiumSlide reads
        // back.
        super(0, fragment);
    }

    @Override
    public final String getName() {
        return "updatePremiumSlideAsCurrent";
    }

    @Override
    public final kotlin.reflect.KDeclarationContainer getOwner() {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(TermiusTrialExpiredFragment.class);
    }

    @Override
    public final String getSignature() {
        // This is the JVM descriptor of a no-argument void method, reported to Kotlin reflection
        // together with getName and getOwner.
        return "updatePremiumSlideAsCurrent()V";
    }

    @Override
    public Object invoke() {
        updatePremiumSlide();
        return kotlin.Unit.INSTANCE;
    }

    public final void updatePremiumSlide() {
        TermiusTrialExpiredFragment.showPremiumPlanLayoutFrom((TermiusTrialExpiredFragment) this.receiver);
    }
}
