/*
 * Relays each animation frame's value to the fragment's setTabShadowColorFrom method.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class TabShadowColorUpdateListener(private val fragment: TermiusTrialExpiredFragment) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(updatedAnimation: ValueAnimator?) {
        // Throws if the animator is null or its values are not Int.
        fragment.setTabShadowColorFrom(updatedAnimation!!.animatedValue as Int)
    }

}
