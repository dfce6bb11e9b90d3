/*
 * Passes one fixed boolean to the choose-plan fragment when an animation finishes. Every other
 * animator callback only checks that the animator is not null.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.Animator;

import kotlin.jvm.internal.Intrinsics;

public final class BooleanAnimatorListener implements Animator.AnimatorListener {
	final ChoosePlanFragment fragment;
	final boolean value;

	public BooleanAnimatorListener(ChoosePlanFragment fragment, boolean value) {
		this.fragment = fragment;
		this.value = value;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
		Intrinsics.checkParameterIsNotNull(animator, "animator");
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		Intrinsics.checkParameterIsNotNull(animator, "animator");
		// The value was fixed when the listener was built, so a different selection state needs a
		// different listener instance.
		ChoosePlanFragment.setPremiumSelected(fragment, this.value);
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
