/*
 * A ViewPager whose paging can be locked and whose scroll animation always runs the same time. The
 * constructor swaps the pager's private scroller through reflection, and touch interception is
 * turned off while locked.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Extended ViewPager that can lock scrolling
 */
public class ScrollableViewPager extends ViewPager {

    private boolean scrollLocked = false;

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        replaceScroller();
    }

    private void replaceScroller() {
        try {
            // Reaches the private mScroller field by reflection; if that fails the stack trace is
            // printed and the default scroller stays.
            Field sScroller = ViewPager.class.getDeclaredField("mScroller");
            sScroller.setAccessible(true);
            sScroller.set(this, new FixedDurationScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class FixedDurationScroller extends Scroller {
        public FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration passed in is ignored, so every page scroll takes 500 ms.
            super.startScroll(startX, startY, dx, dy, 500);
        }
    }

    public void lockScroll() {
        scrollLocked = true;
    }

    public void unlockScroll() {
        scrollLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            // While locked the pager never intercepts, so swipes go on to the children. An
            // IllegalArgumentException from the parent is caught and counted as not intercepting.
            return !scrollLocked && super.onInterceptTouchEvent(motionEvent);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

}
