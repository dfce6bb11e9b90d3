package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

import f.e.b.j_2;

/**
 * Animator.cancel() also calls onAnimationEnd, so the status bar style is applied after a cancel
 * too.
 */
public final class TrialAnimationEndListener
        implements Animator.AnimatorListener
{
    final TermiusTrialExpiredFragment fragment;
    final boolean visible;

    public TrialAnimationEndListener(TermiusTrialExpiredFragment fragment, boolean visible)
    {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {
        j_2.b(animator, "animator");
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        j_2.b(animator, "animator");
        TermiusTrialExpiredFragment.setLightStatusBarFrom(fragment, visible);
    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {
        j_2.b(animator, "animator");
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        j_2.b(animator, "animator");
    }
}
