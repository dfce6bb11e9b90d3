package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

import f.e.b.j_2;

import kotlinx.coroutines.BuildersKt;

/**
 * Launches the coroutine in the fragment's scope once the animation ends. Because cancel() also
 * triggers onAnimationEnd, a cancelled animation launches it too.
 */
public final class TrialAnimationCoroutineListener
        implements Animator.AnimatorListener
{
    final TermiusTrialExpiredFragment fragment;
    final int stage;

    public TrialAnimationCoroutineListener(TermiusTrialExpiredFragment fragment, int stage)
    {
        this.fragment = fragment;
        this.stage = stage;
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
        BuildersKt.a(TermiusTrialExpiredFragment.getCoroutineScope(fragment), null, null, new TrialAnimationCoroutine(null, this), 3, null);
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
