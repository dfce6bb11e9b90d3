/*
 * Wraps SwipeRefreshLayout so the pull-to-refresh gesture follows several scrollable children
 * picked by id, not one direct child. setSwipeableChildren resolves the ids into an array once.
 * canChildScrollUp then checks each shown entry through canViewScrollUp. Touch-intercept requests
 * go straight to the parent.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * A negative direction means upward. Before API 14, a list counts as scrolled when its first
     * visible item is past position 0 or its first child's top sits above the top padding. For
     * example, position 0 with child top -5 and padding 0 gives true. Other views use scrollY.
     */
    private static boolean canViewScrollUp(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return view.canScrollVertically(-1);
        }
        if (view instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) view;
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                    .getTop() < absListView.getPaddingTop());
        } else {
            return view.getScrollY() > 0;
        }
    }


    /**
     * Refresh can start only when some shown child is already at its top. With no children set, or
     * none shown, this returns true and SwipeRefreshLayout does not begin the gesture.
     */
    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren != null && swipeableChildren.length > 0) {
            for (View view : swipeableChildren) {
                if (view != null && view.isShown() && !canViewScrollUp(view)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Skips SwipeRefreshLayout's own handling and passes the request directly to the parent.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Must run after the children exist. Ids that are not found become null entries, which
     * canChildScrollUp skips.
     */
    public void setSwipeableChildren(final int... ids) {
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            swipeableChildren[i] = findViewById(ids[i]);
        }
    }
}
