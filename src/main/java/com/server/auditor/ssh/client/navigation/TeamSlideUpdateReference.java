package com.server.auditor.ssh.client.navigation;

/**
 * Callable that shows the team plan layout on the fragment this reference holds.
 */
final class TeamSlideUpdateReference extends f.e.b.i_2 implements f.e.a.a_2 {
    TeamSlideUpdateReference(TermiusTrialExpiredFragment fragment) {
        super(0, fragment);
    }

    @Override
    public final String d() {
        return "updateTeamSlideAsCurrent";
    }

    @Override
    public final f.i.e_2 e() {
        return f.e.b.n.a(TermiusTrialExpiredFragment.class);
    }

    @Override
    public final String f() {
        // Must match the name in d(): "()V" is the JVM descriptor of a method with no arguments
        // returning nothing.
        return "updateTeamSlideAsCurrent()V";
    }

    @Override
    public Object invoke() {
        updateTeamSlide();
        return f.l_2.a;
    }

    public final void updateTeamSlide() {
        TermiusTrialExpiredFragment.showTeamPlanLayoutFrom((TermiusTrialExpiredFragment) this.c);
    }
}
