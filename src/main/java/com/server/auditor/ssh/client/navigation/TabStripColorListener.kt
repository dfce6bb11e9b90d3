/*
 * Copies each animated value to the fragment's tab strip color; the cast fails unless the animator
 * produces Int values.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class TabStripColorListener(private val fragment: ChoosePlanFragment) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        fragment.setTabStripColor(animation.animatedValue as Int)
    }

}
