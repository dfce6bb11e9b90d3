/*
 * A ViewPager that can cap its measured size with optional maximum width and height attributes,
 * and that sets a negative page margin so pages overlap by the gap between the pager width and one
 * page width. The constructor reads the attributes and marks sizing as pending. onMeasure clamps
 * the incoming size, measures, and then calls applyPageSizing, which clears the pending flag once
 * a positive width is known. onSizeChanged sets the flag again, so the next measure recomputes the
 * margin and the offscreen limit.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.Styleables;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChoosePlansViewPager extends ViewPager {
	public static final ChoosePlansViewPager.Companion Companion = new ChoosePlansViewPager.Companion((DefaultConstructorMarker)null);
	private int matchWidthChildResId;
	private boolean pendingLayout;
	/**
	 * -1 means no limit, because clampTo applies a limit only when it is zero or more.
	 */
	private int maxWidth = -1;
	private int maxHeight = -1;
	private final Point size = new Point();
	private final Point limit = new Point();

	public ChoosePlansViewPager(Context context) {
		this(context, (AttributeSet)null, 2, (DefaultConstructorMarker)null);
	}

	public ChoosePlansViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		Intrinsics.checkParameterIsNotNull(context, "context");
		this.setClipChildren(false);
		// Index 0 is the maximum width, 1 the maximum height and 2 the resource id. An unset
		// dimension defaults to -1 and an unset id to 0.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ChoosePlansViewPager);
		this.maxWidth = a.getDimensionPixelSize(0, -1);
		this.maxHeight = a.getDimensionPixelSize(1, -1);
		this.setMMatchWidthChildResId(a.getResourceId(2, 0));
		a.recycle();
	}

	// Default-arguments constructor: bit 2 of the mask drops the attribute set.
	public ChoosePlansViewPager(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
		this(context, (mask & 2) != 0 ? null : attrs);
	}

	private final void applyPageSizing() {
		int pageWidth;
		int measuredWidth;
		if (this.pendingLayout) {
			// Here only the zero check on the id matters: with id 0 the flag is dropped and no
			// margin is set.
			if (this.matchWidthChildResId == 0) {
				this.pendingLayout = false;
			} else if (this.getChildCount() > 0) {
				measuredWidth = this.getMeasuredWidth();
				pageWidth = this.getResources().getBoolean(R.bool.isTablet) ?
						getResources().getDimensionPixelSize(R.dimen.common_tablet_maximum_width) + 100 :
						measuredWidth;
				// A zero width means the pager is not measured yet, so the flag stays set and the
				// next measure retries. For example, a 2000 px pager with an 800 px page width
				// gets margin -1200 and offscreen limit ceil(2.5)+1 = 4. When pageWidth equals the
				// width, the margin is 0 and the limit is 2.
				if (measuredWidth > 0) {
					this.pendingLayout = false;
					setPageMargin(-(measuredWidth - pageWidth));
					this.setOffscreenPageLimit((int) Math.ceil((float) measuredWidth / (float) pageWidth) + 1);
					this.requestLayout();
				}
			}
		}
	}

	private final void setMMatchWidthChildResId(int matchWidthChildResId) {
		this.matchWidthChildResId = matchWidthChildResId;

		this.pendingLayout = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.size.set(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
		// Once either limit is set, both specs become EXACTLY, so the axis without a limit is also
		// forced to its spec size.
		if (this.maxWidth >= 0 || this.maxHeight >= 0) {
			this.limit.set(this.maxWidth, this.maxHeight);
			ChoosePlansViewPager.Companion.clampTo(Companion, this.size, this.limit);
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.size.x, View.MeasureSpec.EXACTLY);
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.size.y, View.MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.applyPageSizing();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// This makes the next onMeasure recompute the margin for the new width.
		this.pendingLayout = true;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * A negative limit leaves that axis untouched, and a size is only ever lowered, never
		 * raised.
		 */
		private final void clampTo(Point $this$clampTo, Point limit) {
			if (limit.x >= 0 && $this$clampTo.x > limit.x) {
				$this$clampTo.x = limit.x;
			}

			if (limit.y >= 0 && $this$clampTo.y > limit.y) {
				$this$clampTo.y = limit.y;
			}
		}

		public static final void clampTo(ChoosePlansViewPager.Companion companion, Point point, Point limit) {
			companion.clampTo(point, limit);
		}
	}
}
