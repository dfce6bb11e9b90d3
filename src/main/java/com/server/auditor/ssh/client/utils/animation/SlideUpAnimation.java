/*
 * Animates a view's height by rewriting its layout params on each frame, moving linearly in
 * interpolated time from startHeight to startHeight minus distance.
 */
package com.server.auditor.ssh.client.utils.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Shrinks the view's height from its start height by distance over the animation. */
public class SlideUpAnimation extends Animation {

    private final View view;
    private final int startHeight;
    private final int distance;

    public SlideUpAnimation(View view, int startHeight, int distance) {
        this.view = view;
        this.startHeight = startHeight;
        this.distance = distance;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, start 200 and distance 150 at time 0.5 give 200 - 75 = 125; a negative
        // distance makes the view grow instead.
        view.getLayoutParams().height = (int) (startHeight - distance * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
