package com.server.auditor.ssh.client.navigation;

/**
 * Callable that shows the basic plan layout on the fragment this reference holds.
 */
final class BasicSlideUpdateReference extends f.e.b.i_2 implements f.e.a.a_2 {
    BasicSlideUpdateReference(TermiusTrialExpiredFragment fragment) {
        super(0, fragment);
    }

    @Override
    public final String d() {
        return "updateBasicSlideAsCurrent";
    }

    @Override
    public final f.i.e_2 e() {
        return f.e.b.n.a(TermiusTrialExpiredFragment.class);
    }

    @Override
    public final String f() {
        // Must match the name in d(): "()V" is the JVM descriptor of a method with no arguments
        // returning nothing.
        return "updateBasicSlideAsCurrent()V";
    }

    @Override
    public Object invoke() {
        updateBasicSlide();
        return f.l_2.a;
    }

    public final void updateBasicSlide() {
        TermiusTrialExpiredFragment.showBasicPlanLayoutFrom((TermiusTrialExpiredFragment) this.c);
    }
}
