/*
 * When an animation ends, puts the fragment's animatedDrawable back into its animatedImageView and
 * starts it again, so the animation keeps repeating.
 */
package com.server.auditor.ssh.client.groups;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

class DrawableAnimationCallback extends Animatable2Compat.AnimationCallback {
    final BaseListFragment fragment;

    DrawableAnimationCallback(BaseListFragment baseListFragment){
        fragment = baseListFragment;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        super.onAnimationEnd(drawable);
        // With the image view gone, nothing restarts and the repetition stops.
        if (fragment.animatedImageView != null) {
            fragment.animatedImageView.setImageDrawable( fragment.animatedDrawable);
            fragment.animatedDrawable.start();
        }
    }
}
