/*
 * Copies each animated value to the fragment's bottom sheet color; the cast fails unless the
 * animator produces Int values.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class BottomSheetColorListener(private val fragment: ChoosePlanFragment) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        fragment.setBottomSheetColor(animation.animatedValue as Int)
    }

}
