/*
 * Animation listener that empties the path view's items layout once an animation ends; the start,
 * repeat and cancel hooks do nothing.
 */
package com.server.auditor.ssh.client.groups;

import android.animation.Animator;

class ContainerClearListener implements Animator.AnimatorListener {
    final GroupPathView owner;

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
    }

    ContainerClearListener(GroupPathView groupPathView) {
        this.owner = groupPathView;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        // The items layout may be null, so removal is skipped then instead of throwing.
        if (this.owner.itemsLayout != null) {
            this.owner.itemsLayout.removeAllViews();
        }
    }
}
