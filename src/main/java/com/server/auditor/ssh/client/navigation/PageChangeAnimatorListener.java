/*
 * Starts a page-selection coroutine when an animation ends. The other animator callbacks only
 * check the animator for null. The listener passes itself to SelectPageCoroutine, which gives the
 * coroutine access to the fragment and the target position.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;

public final class PageChangeAnimatorListener implements Animator.AnimatorListener {
	final ChoosePlanFragment fragment;
	final int position;

	public PageChangeAnimatorListener(ChoosePlanFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
		Intrinsics.checkParameterIsNotNull(animator, "animator");
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		Intrinsics.checkParameterIsNotNull(animator, "animator");
		// Launched in the fragment's scope with an empty extra context and default start, so the
		// scope's own context decides where it runs. Each finished animation launches a new
		// coroutine.
		BuildersKt.launch(ChoosePlanFragment.getScope(this.fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
				kotlinx.coroutines.CoroutineStart.DEFAULT, new SelectPageCoroutine(this));
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
		Intrinsics.checkParameterIsNotNull(animator, "animator");
	}

	@Override
	public void onAnimationStart(Animator animator) {
		Intrinsics.checkParameterIsNotNull(animator, "animator");
	}
}
