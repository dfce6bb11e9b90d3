/*
 * Relays each animation frame's value to the fragment's setHeaderColorsFrom method.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class HeaderColorsUpdateListener(private val fragment: TermiusTrialExpiredFragment) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(updatedAnimation: ValueAnimator?) {
        // Throws if the animator is null or its values are not Int.
        fragment.setHeaderColorsFrom(updatedAnimation!!.animatedValue as Int)
    }

}
