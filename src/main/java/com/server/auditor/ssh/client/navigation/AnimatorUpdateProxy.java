/*
 * Forwards each animation frame from a ValueAnimator to the activity's AnimationHandler, passing
 * the animator itself so the handler can read the current animated value.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.ValueAnimator;

public final class AnimatorUpdateProxy implements ValueAnimator.AnimatorUpdateListener {
    private final SshNavigationDrawerActivity.AnimationHandler listener;

    public AnimatorUpdateProxy(SshNavigationDrawerActivity.AnimationHandler listener) {
        this.listener = listener;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.listener.handleAnimationUpdate(valueAnimator);
    }
}
