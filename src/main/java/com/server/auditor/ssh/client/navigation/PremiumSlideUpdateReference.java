package com.server.auditor.ssh.client.navigation;

/**
 * Callable that shows the premium plan layout on the fragment this reference holds.
 */
final class PremiumSlideUpdateReference extends f.e.b.i_2 implements f.e.a.a_2 {
    PremiumSlideUpdateReference(TermiusTrialExpiredFragment fragment) {
        super(0, fragment);
    }

    @Override
    public final String d() {
        return "updatePremiumSlideAsCurrent";
    }

    @Override
    public final f.i.e_2 e() {
        return f.e.b.n.a(TermiusTrialExpiredFragment.class);
    }

    @Override
    public final String f() {
        // Must match the name in d(): "()V" is the JVM descriptor of a method with no arguments
        // returning nothing.
        return "updatePremiumSlideAsCurrent()V";
    }

    @Override
    public Object invoke() {
        updatePremiumSlide();
        return f.l_2.a;
    }

    public final void updatePremiumSlide() {
        TermiusTrialExpiredFragment.showPremiumPlanLayoutFrom((TermiusTrialExpiredFragment) this.c);
    }
}
