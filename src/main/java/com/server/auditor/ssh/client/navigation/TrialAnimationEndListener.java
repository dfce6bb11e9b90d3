/*
 * Animator listener that, once its animation ends, calls the fragment's setLightStatusBarFrom with
 * the visible flag fixed at construction. The other callbacks only check that the animator is not
 * null. Android also calls onAnimationEnd after a cancel, so a cancelled animation still applies
 * the flag.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkParameterIsNotNull(animator, "animator");
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        Intrinsics.checkParameterIsNotNull(animator, "animator");
        TermiusTrialExpiredFragment.setLightStatusBarFrom(fragment, visible);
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
