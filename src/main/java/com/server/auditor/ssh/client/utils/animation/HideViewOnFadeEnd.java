/*
 * An animation listener that acts only when the animation ends, taking the view out of the layout;
 * start and repeat do nothing.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.view.View;
import android.view.animation.Animation;

/** Hides the faded view once its fade-out ends. */
public class HideViewOnFadeEnd implements Animation.AnimationListener {

    private final View view;

    public HideViewOnFadeEnd(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the hidden view no longer takes up space.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
