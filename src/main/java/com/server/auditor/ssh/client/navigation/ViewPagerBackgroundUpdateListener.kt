package com.server.auditor.ssh.client.navigation

import android.animation.ValueAnimator

internal class ViewPagerBackgroundUpdateListener(private val fragment: TermiusTrialExpiredFragment) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(updatedAnimation: ValueAnimator?) {
        // Expects Int values from the animator; null or another type throws at runtime.
        fragment.setViewPagerBackgroundFrom(updatedAnimation!!.animatedValue as Int)
    }

}
