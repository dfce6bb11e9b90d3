/*
 * Draws a row of text tabs for a parent ViewPager, one per adapter page, and slides them so that
 * the pager's scroll position sits at the strip's center. A single PagerListener is registered on
 * the pager and its adapter when the strip is attached. From then on, scroll, selection and data
 * changes recompute the highlighted index, rebind titles, colors and icons, and reposition the
 * tabs. updateFromAdapter creates, binds and measures the tabs, and layoutTabs places them. The
 * shared fields position and positionOffset hold the last layout, and the populating flag stops
 * requestLayout while tabs are being rebound.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager treats children with this annotation as decor views, laid out beside the pages rather
 * than as pages.
 */
@ViewPager.DecorView
public class TermiusTabStrip extends ViewGroup {
	/**
	 * Only index 0, the text appearance, is read from these attributes, in the constructor.
	 */
	private static final int[] textAttrs = new int[]{android.R.attr.textAppearance, android.R.attr.textSize,
			android.R.attr.textColor, android.R.attr.gravity};

	/**
	 * Set in onAttachedToWindow and cleared on detach; the listener callbacks and onTabClick
	 * dereference it.
	 */
	ViewPager pager;
	/**
	 * Index of the highlighted tab. bindTabs tints every other tab, and onMeasure reads this tab's
	 * measured height.
	 */
	private int currentIdx = 0;

	private ArrayList<AppCompatTextView> tabViews = new ArrayList<>();
	/**
	 * Held weakly so the strip does not keep the adapter reachable; it is used to unregister the
	 * observer on detach or when the adapter is replaced.
	 */
	private WeakReference<PagerAdapter> adapterRef;
	/**
	 * Optional per-tab overrides. Tabs with no entry here keep the adapter's page title and their
	 * current colors.
	 */
	private List<NavigationItem> tabModels = new ArrayList<>();

	/**
	 * Stays -1 until createTabs loads the dimension; layoutTabs divides it by the tab count to get
	 * the spacing between tab centers.
	 */
	private int maxTabWidth = -1;
	private int textAppearanceResId;
	private View shadowView;
	private int elevation = 0;
	/**
	 * Together with positionOffset this records the last layout, so later non-forced layoutTabs
	 * calls can skip work and onLayout can repeat it.
	 */
	private int position;

	float positionOffset;

	/**
	 * While true, requestLayout is ignored, so setText and color changes made during binding do
	 * not each start a layout pass.
	 */
	private boolean populating;
	/**
	 * Set for the duration of layoutTabs; updateFromAdapter does not start its own layout while it
	 * is set.
	 */
	private boolean laying;

	/**
	 * One object serves as page-change, adapter-change and data-set observer, so a single
	 * reference is registered and later removed.
	 */
	private final PagerListener observer = new PagerListener();

	private class PagerListener extends DataSetObserver implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
		/**
		 * Starts at 0 and is updated from onPageScrollStateChanged.
		 */
		private int scrollState;

		PagerListener() {
		}

		// Follows the pager while it scrolls and highlights the nearest tab
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Rounds to the nearest page: position 1 with offset 0.6 gives 2.1, so tab 2 is
			// highlighted; with offset 0.4 it gives 1.9, so tab 1 stays highlighted.
			double updatedOffset = position + positionOffset + 0.5;
			currentIdx = (int) updatedOffset;

			// Not forced, so a repeated callback with the same offset does not lay the tabs out
			// again.
			layoutTabs(position, positionOffset, false);
			int adapterCount = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;

			populating = true;
			// No tabs are created here; this relies on earlier adapter updates having made one tab
			// per page. A null adapter gives a count of 0, so nothing is bound.
			bindTabs(pager.getAdapter(), adapterCount);
			populating = false;
		}

		// Realigns the tabs on a selected page while the pager is idle
		@Override
		public void onPageSelected(int position) {
			// While the pager is dragging or settling, onPageScrolled already moves the tabs, so
			// selection is only applied here when the pager is idle.
			if (this.scrollState == 0) {
				currentIdx = position;

				updateFromAdapter(pager.getAdapter());

				// A negative stored offset is clamped to 0 before the forced layout.
				float offset = positionOffset >= 0 ? positionOffset : 0;
				layoutTabs(pager.getCurrentItem(), offset, true);
			}
		}

		// Remembers the pager's scroll state
		@Override
		public void onPageScrollStateChanged(int state) {
			this.scrollState = state;
		}

		@Override
		public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
			TermiusTabStrip.this.onAdapterChanged(oldAdapter, newAdapter);
		}

		@Override
		public void onChanged() {
			// The adapter's data changed, so missing tabs are created and rebound, then the tabs
			// are laid out again around the pager's current item.
			updateFromAdapter(pager.getAdapter());

			float offset = positionOffset >= 0 ? positionOffset : 0;
			layoutTabs(pager.getCurrentItem(), offset, true);
		}
	}

	public TermiusTabStrip(Context context) {
		this(context, null);
	}

	public TermiusTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Created here but only added as a child in createTabs.
		shadowView = new View(context);

		final TypedArray a = context.obtainStyledAttributes(attrs, textAttrs);

		textAppearanceResId = a.getResourceId(0, 0);

		a.recycle();

		// Both start at 0 because currentIdx is 0 at this point.
		position = currentIdx;
		positionOffset = position;

		// Used as the shadow's height in createTabs and onMeasure.
		elevation = getResources().getDimensionPixelSize(R.dimen.choose_purchase_plans_tabs_elevation);
	}

	/**
	 * Adds text views until there is one per page, then the shadow view if it has not been added.
	 * Later calls add only the missing tabs.
	 */
	private void createTabs(int tabCount) {
		Typeface titleFont = ResourcesCompat.getFont(getContext(), R.font.circularstd_medium);
		maxTabWidth = getResources().getDimensionPixelSize(R.dimen.choose_purchase_plans_tabs_maximum_width);

		// Starts at the existing tab count, so repeated calls only append tabs for new pages.
		for (int tabIdx = tabViews.size(); tabIdx < tabCount; ++tabIdx) {
			final AppCompatTextView tabView = new AppCompatTextView(getContext());
			tabView.setCompoundDrawablePadding(getContext().getResources()
				.getDimensionPixelSize(R.dimen.choose_purchase_plans_tabs_drawable_padding));
			tabView.setGravity(Gravity.CENTER_VERTICAL);

			tabViews.add(tabView);
			addView(tabView);

			// Each listener keeps the index it was created with; tabs are never removed, so the
			// indexes stay valid.
			tabView.setOnClickListener(new TabClickListener(this, tabIdx));
		}

		// The parent check keeps the shadow from being added twice across repeated calls.
		if (shadowView.getParent() == null) {
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, elevation);
			addView(shadowView, params);
		}

		// The appearance is applied first, so the 20sp size and font set after it win. Every call
		// restyles all tabs, including older ones.
		if (textAppearanceResId != 0) {
			for (AppCompatTextView tabView : tabViews) {
				TextViewCompat.setTextAppearance(tabView, textAppearanceResId);
				tabView.setSingleLine();
				tabView.setEllipsize(TextUtils.TruncateAt.END);
				tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tabView.setTypeface(titleFont);
			}
		}
	}

	/**
	 * Requires at least tabCount tab views and, when tabCount is above 0, a non-null adapter.
	 * Titles come from the adapter unless tabModels has an entry at the same index.
	 */
	private void bindTabs(PagerAdapter adapter, int tabCount) {
		// Update text titles, drawables and highlight selected tab
		for (int tabIdx = 0; tabIdx < tabCount; ++tabIdx) {
			TextView tab = tabViews.get(tabIdx);
			CharSequence tabTitle = adapter.getPageTitle(tabIdx);
			if (tabModels.size() > tabIdx) {
				NavigationItem tabModelItem = tabModels.get(tabIdx);
				tabTitle = tabModelItem.getTitle();

				// The item's getPosition value is used as the color resource id for the tab text.
				int tabTextColor = ContextCompat.getColor(tab.getContext(), tabModelItem.getPosition());
				tab.setTextColor(tabTextColor);

				if (tabModelItem.getMenuId() != 0) {
					Drawable menuItemIcon = ContextCompat.getDrawable(tab.getContext(), tabModelItem.getMenuId());
					if (tabIdx != currentIdx && menuItemIcon != null) {
						// mutate gives this drawable its own state, so the tint does not change
						// other drawables loaded from the same resource.
						menuItemIcon = menuItemIcon.mutate();
						menuItemIcon.setColorFilter(ContextCompat.getColor(tab.getContext(), R.color.primary_light),
							PorterDuff.Mode.SRC_IN);
					}
					tab.setCompoundDrawablesWithIntrinsicBounds(menuItemIcon, null, null, null);
				}

				// For non-selected tabs this replaces the model color set above.
				if (tabIdx != currentIdx) {
					tab.setTextColor(ContextCompat.getColor(tab.getContext(), R.color.primary_light));
				}
			}

			tab.setText(tabTitle);
		}
	}

	/**
	 * Centers each tab at the strip's midpoint, shifted by step times (tab index minus position
	 * plus offset). For example, width 1000, maxTabWidth 600 and 3 tabs give a step of 200; at
	 * scroll position 1.0 tab 1 is centered, tab 0 sits 200px to the left and tab 2 sits 200px to
	 * the right. force bypasses the unchanged-offset check.
	 */
	void layoutTabs(int position, float offset, boolean force) {
		float scrollPosition = position + offset;

		// The new offset is compared exactly with the float from the previous layout.
		if (!force && offset == positionOffset) {
			return;
		}

		timber.log.Timber.d("---BadMagic pos=%d; offs=%f", position, offset);

		laying = true;

		final int width = getWidth();
		final int height = getHeight();
		final int halfWidth = width / 2;

		int tabOffsetX = 0;
		int initialXOffset = 0;

		for (int tabIdx = 0; tabIdx < tabViews.size(); tabIdx++) {
			final TextView tab = tabViews.get(tabIdx);
			final int tabHalfWidth = tab.getMeasuredWidth() / 2;
			final int tabHeight = tab.getMeasuredHeight();
			final int tabHalfHeight = tabHeight / 2;

			// Integer division, so the spacing is truncated; the loop body only runs when the list
			// is non-empty, so the divisor is never 0.
			int step = maxTabWidth / tabViews.size();
			tabOffsetX = halfWidth - tabHalfWidth + step * tabIdx - (int) (step * scrollPosition);
			int tabOffsetY = height / 2 - tabHalfHeight;

			tabViews.get(tabIdx).layout(tabOffsetX, tabOffsetY, tabOffsetX + tab.getMeasuredWidth(),
				tabOffsetY + tabHeight);
		}

		// The shadow spans the bottom edge, starting at x 0, with the size given in onMeasure.
		final int shadowHeight = shadowView.getMeasuredHeight();
		final int shadowWidth = shadowView.getMeasuredWidth();
		shadowView.layout(initialXOffset, height - shadowHeight, initialXOffset + shadowWidth, height);

		// Stored last so the next non-forced call can compare against this offset.
		this.position = position;
		this.positionOffset = offset;

		laying = false;
	}

	public void onTabClick(int tabIdx, View v) {
		pager.setCurrentItem(tabIdx);
	}

	/**
	 * Creates missing tabs, binds them, measures them, then lays them out unless a layout is
	 * already in progress.
	 */
	void updateFromAdapter(PagerAdapter adapter) {
		final int adapterCount = adapter != null ? adapter.getCount() : 0;
		if (adapterCount > tabViews.size()) {
			createTabs(adapterCount);
		}
		populating = true;

		bindTabs(adapter, adapterCount);

		// Tabs may use up to 80% of the inner width; for example, width 500 with 10px padding on
		// each side gives (480 × 0.8) = 384px.
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(
			Math.max(0, (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * 0.8f)), MeasureSpec.AT_MOST);
		final int childHeightSpec = MeasureSpec.makeMeasureSpec(
			Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);

		for (int tabIdx = 0; tabIdx < adapterCount; tabIdx++) {
			final TextView tab = tabViews.get(tabIdx);
			tab.measure(childWidthSpec, childHeightSpec);
		}

		// Non-forced, so this relayout is skipped when the stored offset has not changed since the
		// last layout.
		if (!laying) {
			layoutTabs(position, positionOffset, false);
		}

		populating = false;
	}

	void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
		if (oldAdapter != null) {
			// The observer is moved from the old adapter to the new one, so data changes are only
			// heard from the current adapter.
			oldAdapter.unregisterDataSetObserver(observer);
			this.adapterRef = null;
		}
		if (newAdapter != null) {
			newAdapter.registerDataSetObserver(observer);
			this.adapterRef = new WeakReference<>(newAdapter);
		}
		// Before attachment there is no pager, so only the registration changes; the refresh
		// happens once the strip is attached.
		if (pager != null) {
			position = currentIdx;
			// The layout restarts at the highlighted index with no partial scroll.
			positionOffset = 0;
			updateFromAdapter(newAdapter);
			requestLayout();
		}
	}

	public int getCurrentIdx() {
		return currentIdx;
	}

	int getMinHeight() {
		Drawable bg = getBackground();
		// Falls back to 0 when there is no background; onMeasure uses this as a lower bound for
		// the height.
		return bg != null ? bg.getIntrinsicHeight() : 0;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		final ViewParent parent = getParent();
		// The strip reads its pager from its parent, so it must sit directly inside a ViewPager.
		if (!(parent instanceof ViewPager)) {
			throw new IllegalStateException("PagerTitleStrip must be a direct child of a ViewPager.");
		}
		final ViewPager pager = (ViewPager) parent;
		final PagerAdapter adapter = pager.getAdapter();
		pager.addOnPageChangeListener((ViewPager.OnPageChangeListener) observer);
		pager.addOnAdapterChangeListener((ViewPager.OnAdapterChangeListener) observer);
		this.pager = pager;
		// Tabs are created here only if the pager already has an adapter when the strip is
		// attached; later adapters get their tabs in updateFromAdapter.
		if (adapter != null) {
			createTabs(adapter.getCount());
			// The previously remembered adapter is passed as the old adapter, so any earlier
			// registration on it is removed.
			onAdapterChanged(adapterRef != null ? adapterRef.get() : null, adapter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (pager != null) {
			pager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) observer);
			pager.removeOnAdapterChangeListener((ViewPager.OnAdapterChangeListener) observer);
			pager = null;
		}
		// The observer is removed from the adapter as well, and the weak reference is dropped.
		PagerAdapter adapter = adapterRef != null ? adapterRef.get() : null;
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapterRef = null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (this.pager != null) {
			float offset = positionOffset >= 0 ? positionOffset : 0;
			// Every layout pass repeats a forced layout at the stored position, with a negative
			// offset clamped to 0.
			layoutTabs(position, offset, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The tab positions are computed from the full width, so an exact width is required.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("Must measure with an exact width");
		}

		int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT);
		// The shadow is measured at full width and at the elevation height.
		int heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, elevation);
		shadowView.measure(widthSpec, heightSpec);

		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT);
		int paddedWidth = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.WRAP_CONTENT);

		for (TextView child : tabViews) {
			child.measure(childWidthSpec, childHeightSpec);
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int measuredHeight;
		if (heightMode == MeasureSpec.EXACTLY) {
			measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// Without an exact height, the strip is as tall as the highlighted tab or the
			// background's intrinsic height, whichever is larger.
			int h = tabViews.isEmpty() ? 0 : tabViews.get(currentIdx).getMeasuredHeight();

			measuredHeight = Math.max(getMinHeight(), h);
		}

		int childState = tabViews.isEmpty() ? 0 : tabViews.get(currentIdx).getMeasuredState();

		// The highlighted tab's measured state is shifted into the height bits, so a too-small
		// flag is reported upward.
		setMeasuredDimension(paddedWidth,
			resolveSizeAndState(measuredHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
	}

	@Override
	public void requestLayout() {
		// Suppressed while tabs are being rebound.
		if (!populating) {
			super.requestLayout();
		}
	}

	public void setCurrentIdx(int currentIdx) {
		// Only stores the index; the tabs are not rebound or laid out until the next pager or
		// adapter event.
		this.currentIdx = currentIdx;
	}

	public void setShadowColor(int color) {
		if (shadowView != null) {
			shadowView.setBackgroundColor(color);
		}
	}

	public void setTabModelList(List<NavigationItem> tabModels) {
		// The list is copied into the strip's own list and takes effect at the next bindTabs.
		this.tabModels.clear();
		this.tabModels.addAll(tabModels);
	}
}
