/*
 * Animator listener that, when its animation ends, launches a coroutine in the fragment's
 * coroutine scope with an empty context and default start, running a TabActionRunner built from
 * this listener. The start, repeat and cancel callbacks only check that the animator is not null.
 * Android's Animator also calls onAnimationEnd after cancel, so a cancelled animation still
 * launches the coroutine. The stage value is fixed at construction.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;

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
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
        BuildersKt.launch(TermiusTrialExpiredFragment.getCoroutineScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new TabActionRunner(this));
    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }
}
