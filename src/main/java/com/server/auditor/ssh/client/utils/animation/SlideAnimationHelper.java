package com.server.auditor.ssh.client.utils.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Helper class that implements methods for sliding views in different directions
 */
public class SlideAnimationHelper {

    /**
     * Slides slidingView up by the given distance and,
     * at the same time,
     * fades out containerView
     *
     * @param containerView view that fades out
     * @param slidingView view that will be moved, may be null
     * @param distance distance to slide up
     * @param duration animation duration in milliseconds
     */
    public static void slideUpAndFade(View containerView, View slidingView, int distance, long duration) {

        // Negative Y delta moves the view up by distance pixels. A TranslateAnimation moves only
        // the drawing, so the view's layout position stays the same.
        Animation slide = new TranslateAnimation(0, 0, 0, -distance);
        slide.setDuration(duration);
        // With fill-after off, the sliding view snaps back to its layout position when the slide
        // ends.
        slide.setFillAfter(false);
        slide.setFillEnabled(true);

        Animation fadeOut = new AlphaAnimation(1.f, 0.f);
        fadeOut.setDuration(duration);
        // No fill-after is set on the fade, so how the container looks after the fade depends on
        // this end listener.
        fadeOut.setAnimationListener(new HideViewOnFadeEnd(containerView));

        // slidingView is optional. containerView is always faded and must not be null.
        if (slidingView != null) {
            slidingView.setAnimation(slide);
            slidingView.startAnimation(slide);
        }

        containerView.setAnimation(fadeOut);
        containerView.startAnimation(fadeOut);
    }

    /**
     * Animates the container from its current height by the given distance and,
     * at the same time,
     * slides slidingView up and fades out containerView
     *
     * @param containerView view that fades out
     * @param slidingView view that will be moved, may be null
     * @param container container whose height is animated
     * @param distance distance to slide
     * @param duration animation duration in milliseconds
     */
    public static void slideUpWithHeight(View containerView, View slidingView, View container, int distance, long duration) {

        // Height is read before the animation starts, so the container must already be laid out.
        // Otherwise this reads 0.
        int containerHeight = container.getHeight();

        Animation anim = new SlideUpAnimation(container, containerHeight, distance);
        anim.setDuration(duration);
        container.startAnimation(anim);

        slideUpAndFade(containerView, slidingView, distance, duration);
    }

    /**
     * Mirror of slideUpAndFade with no fade. containerView goes only to the end listener, and
     * nothing starts when slidingView is null.
     */
    public static void slideDown(View containerView, View slidingView, int distance, long duration) {

        // Positive Y delta moves the view down by distance pixels.
        Animation slide = new TranslateAnimation(0, 0, 0, distance);
        slide.setDuration(duration);
        slide.setFillAfter(false);
        slide.setFillEnabled(true);
        slide.setAnimationListener(new HideViewOnSlideEnd(containerView));

        if (slidingView != null) {
            slidingView.setAnimation(slide);
            slidingView.startAnimation(slide);
        }
    }

    public static void slideDownWithHeight(View containerView, View slidingView, View container, int distance, long duration) {

        int containerHeight = container.getHeight();

        Animation anim = new SlideDownAnimation(container, containerHeight, distance);
        anim.setDuration(duration);
        container.startAnimation(anim);

        slideDown(containerView, slidingView, distance, duration);
    }

}
