/*
 * Drives a plan-picker screen. It builds a list of page tabs (a basic page only on a first run,
 * then premium and team), gives that list to a tab strip and a pager adapter, and recolours the
 * header, status bar, pager and bottom sheet each time selectPage switches pages. The first switch
 * applies its colours at once and later switches fade them. Helpers in this package reach the
 * fragment's private state through the companion's static accessors and call the show*State
 * methods to change which bottom-sheet group is visible. A SubscriptionManager created in
 * onViewCreated supplies billing data, and updatePrices formats it into the shared view model,
 * whose LiveData observers fill the price buttons.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.BillingListener
import com.server.auditor.ssh.client.billing.SubscriptionManager
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class ChoosePlanFragment : Fragment(), BillingListener, SubscriptionManager.SubscriptionUpdateListener {
    /**
     * Scoped to the host activity in onCreateView, so other fragments of that activity share the
     * same instance. If no activity is attached it stays uninitialised, and any later read throws.
     */
    private lateinit var viewModel: ChoosePlanViewModel
    /**
     * Null until initSubscriptionManager finds an activity. onStart and onStop use safe calls, so
     * a missing manager only skips listener registration.
     */
    private var subscriptionManager: SubscriptionManager? = null
    private var isTabsEnabled = false
    /**
     * Chooses between the two branches of updatePremiumState. Both setPremiumSelected and
     * setSubscriptionPurchased write it.
     */
    private var isPremiumSelected = false
    /**
     * A tab's index in this list is both its pager position and its tab strip index. initPageTabs
     * fills it, giving two pages, or three on a first run.
     */
    internal val pageTabs = ArrayList<NavigationItem>()
    /**
     * -1 means no page has been chosen yet, so the first selectPage call never matches it and
     * always goes ahead.
     */
    private var currentPage: Int = -1
    /**
     * Colours applied by the last selectPage, used as the start values of the next fade. The -1
     * only holds the place until the first selection writes real colours.
     */
    private var lastBackgroundColor: Int = -1
    private var lastShadowColor: Int = -1
    private var lastTitleColor: Int = -1
    private var lastPagerColor: Int = -1
    private var lastSheetColor: Int = -1
    private var lastSheetShadowColor: Int = -1
    /**
     * True until the first selectPage, which applies its colours at once because there are no
     * earlier colours to fade from.
     */
    private var isFirstPage: Boolean = true
    /**
     * Returned by toPeriod for any product id it does not recognise.
     */
    private var defaultPeriod: String = "old"
    /**
     * The scope runs on the main dispatcher, so coroutines launched in it, such as the header
     * loader, can touch views. This Job is the parent of each of them.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Each accessor takes the fragment as its first argument and forwards to a private member, so
     * a helper needs only a reference to the fragment.
     */
    companion object {
        // Reached by the page helpers (listeners, observers, slide references) of this package.
        @JvmStatic fun getViewModel(f: ChoosePlanFragment) = f.viewModel
        @JvmStatic fun getScope(f: ChoosePlanFragment) = f.scope
        @JvmStatic fun getSubscriptionManager(f: ChoosePlanFragment) = f.subscriptionManager
        @JvmStatic fun getCurrentPage(f: ChoosePlanFragment) = f.currentPage
        @JvmStatic fun selectPage(f: ChoosePlanFragment, page: Int) = f.selectPage(page)
        @JvmStatic fun isTabsEnabled(f: ChoosePlanFragment) = f.isTabsEnabled
        @JvmStatic fun setTabsEnabled(f: ChoosePlanFragment, enabled: Boolean) { f.isTabsEnabled = enabled }
        @JvmStatic fun setPremiumSelected(f: ChoosePlanFragment, selected: Boolean) { f.isPremiumSelected = selected }
        // Writes the same flag as setPremiumSelected, so it also makes updatePremiumState take its
        // selected branch.
        @JvmStatic fun setSubscriptionPurchased(f: ChoosePlanFragment, purchased: Boolean) { f.isPremiumSelected = purchased }
        @JvmStatic fun showRestoreState(f: ChoosePlanFragment) = f.showRestoreState()
        @JvmStatic fun refreshPlanState(f: ChoosePlanFragment) = f.updatePremiumState()
        // The fragment argument is not used; it returns the tracker's shared instance.
        @JvmStatic fun getAnalytics(f: ChoosePlanFragment): AnalyticsTracker = AnalyticsTracker.getInstance()
        @JvmStatic fun mapSkuToPeriod(f: ChoosePlanFragment, sku: String) = f.toPeriod(sku)
        @JvmStatic fun getDefaultPeriod(f: ChoosePlanFragment) = f.defaultPeriod
        @JvmStatic fun setMonthlyPriceText(f: ChoosePlanFragment, price: String?) = f.setMonthlyPriceText(price)
        @JvmStatic fun setYearlyPriceText(f: ChoosePlanFragment, price: String?) = f.setYearlyPriceText(price)
        @JvmStatic fun showBasicState(f: ChoosePlanFragment) = f.showBasicState()
        @JvmStatic fun updatePremiumState(f: ChoosePlanFragment) = f.updatePremiumState()
        @JvmStatic fun showTeamState(f: ChoosePlanFragment) = f.showTeamState()
    }

    /**
     * Order matters. The adapter and the tab strip index pages by position in this list, and
     * getInitialPageIndex assumes that on a first run index 1 is the premium page. The list is
     * never cleared, so this must run once per view.
     */
    private fun initPageTabs() {
        if (viewModel.isFirstRun) {
            pageTabs.add(NavigationItem(getString(R.string.choose_plan_basic_tab_title),
                    R.drawable.ic_basic_plan, R.color.primary_b45, R.color.primary_light_b88,
                    R.color.primary_light_b73, R.color.primary_light_b66, R.color.primary_light_b93,
                    R.color.primary_light_b88, R.color.primary_light_b73, true,
                    BasicPricePlanFragment2::class.java, BasicSlideUpdateReference2(this)))
        }
        // The premium tab is always added. It sits at index 1 on a first run and at index 0
        // otherwise.
        pageTabs += NavigationItem(getString(R.string.choose_plan_premium_tab_title),
            R.drawable.ic_premium_plan, R.color.green_alpha_100, R.color.primary_b20,
                R.color.primary_b24, R.color.primary_b45, R.color.primary_b16, R.color.primary_b20,
                R.color.primary_b20, false, PremiumPricePlanNewDesignFragment::class.java,
                PremiumSlideUpdateReference2(this))
        pageTabs += NavigationItem(getString(R.string.choose_plan_team_tab_title), R.drawable.ic_team_plan,
            R.color.blue_alpha_100, R.color.primary_light_b98, R.color.primary_light_b88, R.color.primary_b16,
            R.color.white_alpha_100, R.color.white_alpha_100, R.color.primary_light_b88, true,
                TeamPricePlanFragment2::class.java, TeamSlideUpdateReference2(this))
    }

    /**
     * Sets a new listener each time a state method runs, replacing any earlier one.
     */
    private fun setupBackButton() {
        back_button.setOnClickListener(IncrementClickListener(this))
    }

    /**
     * Groups are set INVISIBLE rather than GONE, so they keep their space in the layout.
     * requestLayout is called only for a group that was visible before.
     */
    private fun showBasicState() {
        basic_plan_group.visibility = View.VISIBLE
        if (premium_plan_group.visibility == View.VISIBLE) {
            premium_plan_group.visibility = View.INVISIBLE
            premium_plan_group.requestLayout()
        }
        if (team_plan_group.visibility == View.VISIBLE) {
            team_plan_group.visibility = View.INVISIBLE
            team_plan_group.requestLayout()
        }
        restore_subscription_button.visibility = View.INVISIBLE
        back_button.visibility = View.INVISIBLE
        basic_plan_button.setOnClickListener(TrialPromoDismissListener(this))
    }

    /**
     * Works like showBasicState but for the team page. It also shows a back button tinted with the
     * team blue and re-attaches the back listener.
     */
    private fun showTeamState() {
        team_plan_group.visibility = View.VISIBLE
        if (basic_plan_group.visibility == View.VISIBLE) {
            basic_plan_group.visibility = View.INVISIBLE
            basic_plan_group.requestLayout()
        }
        if (premium_plan_group.visibility == View.VISIBLE) {
            premium_plan_group.visibility = View.INVISIBLE
            premium_plan_group.requestLayout()
        }
        restore_subscription_button.visibility = View.INVISIBLE
        back_button.setImageResource(R.drawable.ic_action_back)
        back_button.supportImageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(back_button.context, R.color.blue_alpha_100))
        back_button.visibility = View.VISIBLE
        setupBackButton()
        team_plan_button.setOnClickListener(TeamCreationClickListener(this))
    }

    /**
     * With premium selected, the premium group is hidden and the restore button is shown instead.
     * Otherwise the premium group replaces whichever other group was visible. The back icon is an
     * arrow on a first run and a close icon otherwise, tinted green in both cases.
     */
    private fun updatePremiumState() {
        if (isPremiumSelected) {
            premium_plan_group.visibility = View.INVISIBLE
            restore_subscription_button.visibility = View.VISIBLE
        } else {
            premium_plan_group.visibility = View.VISIBLE
            if (basic_plan_group.visibility == View.VISIBLE) {
                basic_plan_group.visibility = View.INVISIBLE
                basic_plan_group.requestLayout()
            }
            if (team_plan_group.visibility == View.VISIBLE) {
                team_plan_group.visibility = View.INVISIBLE
                team_plan_group.requestLayout()
            }
            restore_subscription_button.visibility = View.INVISIBLE
        }
        back_button.setImageResource(if (viewModel.isFirstRun)
            R.drawable.ic_action_back else R.drawable.ic_close_black_24dp)
        back_button.supportImageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(back_button.context, R.color.green_alpha_100))
        back_button.visibility = View.VISIBLE
        setupBackButton()
    }

    /**
     * It leaves the basic and team groups and the back button untouched, so it relies on the
     * premium state already being shown.
     */
    private fun showRestoreState() {
        premium_plan_group.visibility = View.INVISIBLE
        premium_plan_group.requestLayout()
        restore_subscription_button.visibility = View.VISIBLE
        restore_subscription_button.setOnClickListener(PurchaseClickListener(this))
    }

    /**
     * Maps known product ids to a billing period. For example, "annual_v5_99.00" gives "yearly",
     * and any id not listed gives defaultPeriod.
     */
    private fun toPeriod(sku: String): String {
        return when (sku) {
            "monthly_v5_9.99" -> "monthly"
            "annual_v5_99.00" -> "yearly"
            "termius_annual_59.88" -> "yearly"
            else -> defaultPeriod
        }
    }

    /**
     * Builds a two-line label: the price at 18 dip, a newline, then the per-month text at 12 dip.
     * A null price falls back to the string resource. For a five-character price, the first span
     * covers 0 to 5 and the second covers 5 to the end, so the newline takes the smaller size.
     */
    private fun setMonthlyPriceText(price: String?) {
        val priceText = price ?: (getString(R.string.premium_price_plan_monthly_button_text_price))
        val periodText = getString(R.string.premium_price_plan_button_per_month)
        val spannableString = SpannableStringBuilder()
        spannableString.append(priceText).append("\n")
        spannableString.setSpan(AbsoluteSizeSpan(18, true), 0, priceText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.append(periodText)
        spannableString.setSpan(AbsoluteSizeSpan(12, true), priceText.length, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        monthly_subscription.setText(spannableString, TextView.BufferType.SPANNABLE)
        monthly_subscription.setOnClickListener(PurchaseButtonListener(this))
    }

    /**
     * Same layout and spans as the monthly label, including the per-month suffix, but with the
     * yearly fallback price and a different click listener.
     */
    private fun setYearlyPriceText(price: String?) {
        val periodText = getString(R.string.premium_price_plan_button_per_month)
        val priceText = price ?: (getString(R.string.premium_price_plan_yearly_button_text_price))
        val spannableString = SpannableStringBuilder()
        spannableString.append(priceText).append("\n")
        spannableString.setSpan(AbsoluteSizeSpan(18, true), 0, priceText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.append(periodText)
        spannableString.setSpan(AbsoluteSizeSpan(12, true), priceText.length, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        yearly_subscription.setText(spannableString, TextView.BufferType.SPANNABLE)
        yearly_subscription.setOnClickListener(PurchaseCheckListener(this))
    }

    internal fun setBottomSheetColor(@ColorInt color: Int) {
        bottom_sheet_container.setBackgroundColor(color)
    }

    internal fun setBottomSheetShadowColor(@ColorInt color: Int) {
        bottom_sheet_container_shadow.setBackgroundColor(color)
    }

    internal fun setViewPagerColor(@ColorInt color: Int) {
        view_pager.setBackgroundColor(color)
    }

    /**
     * Gives the header, the tab strip and the status bar the same colour.
     */
    internal fun setTabStripColor(@ColorInt color: Int) {
        tab_strip.setBackgroundColor(color)
        header_background_view.setBackgroundColor(color)
        setStatusBarColor(color)
    }

    /**
     * Sets or clears only the light-status-bar bit and keeps the other system UI flags. Below API
     * 23 the flag is not written at all, and without an activity the method returns at once.
     */
    private fun setLightStatusBar(isLight: Boolean) {
        val context = activity ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = context.window
            val decor = window.decorView
            var flags = decor.systemUiVisibility
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = if (isLight) {
                    flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
                window.decorView.systemUiVisibility = flags
            }
        }
    }

    internal fun setTabStripShadowColor(@ColorInt color: Int) {
        tab_strip.setShadowColor(color)
    }

    internal fun setHeaderTitleColor(@ColorInt color: Int) {
        header_title.setTextColor(color)
    }

    /**
     * Ignores a repeat of the current page and any index at or past the list's size. currentPage
     * is written before the context check, so without a context the page is marked current without
     * any recolouring.
     */
    private fun selectPage(page: Int) {
        if (currentPage != page && page < pageTabs.size) {
            currentPage = page
            val context = context ?: return
            // Six colour resource ids are read from the page's NavigationItem and resolved against
            // the current context.
            val newBackgroundColor = ContextCompat.getColor(context, pageTabs[page].titleRes)
            val newShadowColor = ContextCompat.getColor(context, pageTabs[page].summaryRes)
            val newTitleColor = ContextCompat.getColor(context, pageTabs[page].order)
            val newPagerColor = ContextCompat.getColor(context, pageTabs[page].iconRes)
            val newSheetColor = ContextCompat.getColor(context, pageTabs[page].requestCode)
            val newSheetShadowColor = ContextCompat.getColor(context, pageTabs[page].resultCode)
            // The first selection has no earlier colours, so it sets them directly and runs the
            // page's action at once instead of waiting for a fade.
            if (isFirstPage) {
                setTabStripColor(newBackgroundColor)
                setLightStatusBar(pageTabs[page].isEnabled)
                setTabStripShadowColor(newShadowColor)
                setHeaderTitleColor(newTitleColor)
                setViewPagerColor(newPagerColor)
                setBottomSheetColor(newSheetColor)
                setBottomSheetShadowColor(newSheetShadowColor)
                pageTabs[page].action()
                isFirstPage = false
            } else {
                // Each animator fades from the colour stored by the previous call to the new one.
                // ArgbEvaluator interpolates each channel, alpha included.
                val headerBackgroundColorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), lastBackgroundColor, newBackgroundColor)
                val shadowAnimator = ValueAnimator.ofObject(ArgbEvaluator(), lastShadowColor, newShadowColor)
                val titleAnimator = ValueAnimator.ofObject(ArgbEvaluator(), lastTitleColor, newTitleColor)
                val pagerAnimator = ValueAnimator.ofObject(ArgbEvaluator(), lastPagerColor, newPagerColor)
                val sheetAnimator = ValueAnimator.ofObject(ArgbEvaluator(), lastSheetColor, newSheetColor)
                val sheetShadowAnimator = ValueAnimator.ofObject(ArgbEvaluator(), lastSheetShadowColor, newSheetShadowColor)
                headerBackgroundColorAnimator.addUpdateListener(TabStripColorListener(this))
                // Captured before the listener is built, so the status bar style switches to the
                // target page's style when the fade starts, not when it ends.
                val isLightStatusBar = pageTabs[page].isEnabled
                headerBackgroundColorAnimator.addListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationStart(animation: Animator?) {
                        setLightStatusBar(isLightStatusBar)
                    }
                })
                shadowAnimator.addUpdateListener(TabStripShadowColorListener(this))
                titleAnimator.addUpdateListener(HeaderTitleColorListener(this))
                pagerAnimator.addUpdateListener(ViewPagerColorListener(this))
                sheetAnimator.addUpdateListener(BottomSheetColorListener(this))
                sheetShadowAnimator.addUpdateListener(BottomSheetShadowColorListener(this))
                val set = AnimatorSet()
                // The set's duration overrides each child's, so all six colours change together
                // over 300 ms.
                set.duration = 300
                set.playTogether(headerBackgroundColorAnimator, titleAnimator, pagerAnimator, shadowAnimator,
                        sheetAnimator, sheetShadowAnimator)
                // The page's state action runs when the fade ends, so the bottom sheet content
                // switches once the colours have changed.
                set.addListener(PageChangeAnimatorListener(this, page))
                set.start()
            }
            // Stored right after the fade starts, so a new selection made during a running fade
            // begins from these target colours, not from the colours on screen.
            lastBackgroundColor = newBackgroundColor
            lastShadowColor = newShadowColor
            lastTitleColor = newTitleColor
            lastPagerColor = newPagerColor
            lastSheetColor = newSheetColor
            lastSheetShadowColor = newSheetShadowColor
        }
    }

    /**
     * statusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. Both are
     * skipped below API 21 or when there is no activity.
     */
    private fun setStatusBarColor(@ColorInt color: Int) {
        val context = activity ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = context.window
            window.statusBarColor = color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }

    /**
     * A first run with at least two tabs opens on index 1, the premium page after the basic one.
     * Otherwise it opens on index 0, which is premium when there is no basic tab.
     */
    private fun getInitialPageIndex(): Int {
        return if (viewModel.isFirstRun && pageTabs.size >= 2) {
            1
        } else {
            0
        }
    }

    /**
     * Prices are pushed straight away only if billing is already ready. Otherwise they wait for
     * the BillingListener callback updatePrices, which this fragment overrides.
     */
    private fun initSubscriptionManager() {
        val context = activity ?: return
        subscriptionManager = SubscriptionManager(context)
        subscriptionManager!!.attachBillingCallback(this)
        if (subscriptionManager!!.isBillingReady()){
            updatePrices()
        }
    }

    /**
     * Fetches the view model before inflating, because onViewCreated and almost every later step
     * read it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val parentActivity = activity
        if (parentActivity != null) {
            viewModel = ViewModelProviders.of(parentActivity)
                    .get(ChoosePlanViewModel::class.java)
        }
        return inflater.inflate(R.layout.choose_plan_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPageTabs()

        // Without a fragment manager the adapter and tab strip setup is skipped. selectPage below
        // still colours the initial page.
        val _fragmentManager = fragmentManager
        if (_fragmentManager != null) {
            val adapter = ChoosePlanPagerAdapter(_fragmentManager, pageTabs)
            tab_strip.setTabModelList(pageTabs)
            tab_strip.setCurrentIdx(getInitialPageIndex())
            view_pager.adapter = adapter
            val position = Ref.FloatRef()
            position.element = 0f
            // On tablets the transformer offset is one over the page count, for example 1/3 with
            // three tabs or 1/2 with two. On phones it is 1.
            val offset = if (resources.getBoolean(R.bool.isTablet)) 1f / pageTabs.size else 1f
            view_pager.setPageTransformer(false, ChoosePlanPageTransformer(position, offset))
            view_pager.addOnPageChangeListener(ChoosePlanPageChangeListener(adapter, this))
        }
        // Appearing changes animate for 200 ms, while both disappearing transition types are
        // turned off, so groups switched by the state methods change without a fade-out.
        bottom_sheet_container.layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING)
        bottom_sheet_container.layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
        bottom_sheet_container.layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
        bottom_sheet_container.layoutTransition.setDuration(200)
        // Colours the initial page directly, before the page-index observer is attached. Later
        // page changes arrive through ChoosePlanPageObserver.
        selectPage(getInitialPageIndex())
        viewModel.pageIndex.observe(this, ChoosePlanPageObserver(this))
        if (!viewModel.isFirstRun) {
            header_title.text = getString(R.string.choose_plans_alt_title)
        } else {
            // Only a first run may show the ended student plan's title. Other runs show the
            // alternative title.
            scope.launch {
                ChoosePlanHeaderCoroutine(this@ChoosePlanFragment)()
            }
        }
        viewModel.yearlyPrice.observe(this, PlanPriceObserver(this))
        viewModel.errorText.observe(this, PeriodPriceObserver(this))
        viewModel.trialText.observe(this, YearlyFooterObserver(this))
        viewModel.buttonText.observe(this, MonthlyFooterObserver(this))
        // If billing is already ready, this puts prices into the view model at once. LiveData
        // delivers the latest value to the observers above once the fragment is started.
        initSubscriptionManager()
        // The pager's position is set last, after the adapter, observers and billing setup, to the
        // same index selectPage already coloured.
        view_pager.currentItem = getInitialPageIndex()
    }

    /**
     * Marks the trial promo as shown in shared preferences, then closes the host activity. apply
     * writes to disk asynchronously.
     */
    override fun dismissTrialPromo() {
        val mpkDataHelper = TermiusStorage.getInstance()
        mpkDataHelper.preferences.edit().putBoolean("IS_TRIAL_PROMO_SHOWED",
                true).apply()
        activity?.finish()
    }

    /**
     * All three lookups search the current view and return null when there is no view.
     */
    fun findCachedView(id: Int): View? = view?.findViewById(id)
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)
    fun `_$_findCachedViewById`(id: Int): View? = view?.findViewById(id)

    // The layout's views, looked up in the fragment's view.
    private val back_button get() = requireView().findViewById<AppCompatImageView>(R.id.back_button)
    /**
     * Each access calls requireView, so reading any of these before the view exists or after it is
     * destroyed throws. Each read searches the view hierarchy again.
     */
    private val basic_plan_group get() = requireView().findViewById<Group>(R.id.basic_plan_group)
    private val premium_plan_group get() = requireView().findViewById<Group>(R.id.premium_plan_group)
    private val team_plan_group get() = requireView().findViewById<Group>(R.id.team_plan_group)
    private val basic_plan_button get() = requireView().findViewById<MaterialButton>(R.id.basic_plan_button)
    private val team_plan_button get() = requireView().findViewById<MaterialButton>(R.id.team_plan_button)
    private val restore_subscription_button get() = requireView().findViewById<MaterialButton>(R.id.restore_subscription_button)
    private val monthly_subscription get() = requireView().findViewById<MaterialButton>(R.id.monthly_subscription)
    private val yearly_subscription get() = requireView().findViewById<MaterialButton>(R.id.yearly_subscription)
    private val bottom_sheet_container get() = requireView().findViewById<ConstraintLayout>(R.id.bottom_sheet_container)
    private val bottom_sheet_container_shadow get() = requireView().findViewById<View>(R.id.bottom_sheet_container_shadow)
    private val header_background_view get() = requireView().findViewById<View>(R.id.header_background_view)
    private val header_title get() = requireView().findViewById<AppCompatTextView>(R.id.header_title)
    private val view_pager get() = requireView().findViewById<ChoosePlansViewPager>(R.id.view_pager)
    private val tab_strip get() = requireView().findViewById<TermiusTabStrip>(R.id.tab_strip)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs only when the manager exists and the yearly price is not empty. A yearly amount of 120
     * gives 10 per month, and a monthly amount of 10 gives 120 per year. The formatter uses the
     * yearly product's currency with its symbol blanked, so the formatted strings hold only digits
     * and separators, and trim removes any spacing left by the empty symbol.
     */
    override fun updatePrices() {
        val manager = subscriptionManager
        if (manager != null && !TextUtils.isEmpty(manager.getSkuPrice("yearly"))
        ) {
            val monthPrice = manager.getSkuDetails("monthly")
            val yearPrice = manager.getSkuDetails("yearly")
            val yearByMonth = yearPrice.amount / 12f.toDouble()
            val monthOnYear = monthPrice.amount * 12f.toDouble()
            val curr = Currency.getInstance(yearPrice.currencyCode)
            val numFormat = NumberFormat.getCurrencyInstance()
            numFormat.currency = curr
            // The symbol is taken separately, in the default format locale where the API supports
            // it, and stored on its own in monthlyPrice.
            val monthlyPriceSymbol = curr.getSymbol(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Locale.getDefault(Locale.Category.FORMAT) else Locale.getDefault())
            // The cast relies on getCurrencyInstance returning a DecimalFormat, which the standard
            // library does for common locales.
            val monthlyDecimalFormat = numFormat as DecimalFormat
            val decimalFormatSymbols = monthlyDecimalFormat.decimalFormatSymbols
            decimalFormatSymbols.currencySymbol = ""
            monthlyDecimalFormat.decimalFormatSymbols = decimalFormatSymbols
            Timber.d(curr.symbol)
            viewModel.monthlyPrice.value = monthlyPriceSymbol
            viewModel.errorText.value = numFormat.format(yearByMonth).trim()
            viewModel.trialText.value = numFormat.format(yearPrice.amount).trim()
            viewModel.yearlyPrice.value = numFormat.format(monthPrice.amount).trim()
            viewModel.buttonText.value = numFormat.format(monthOnYear).trim()
            viewModel.purchaseInfo.value = manager
        }
    }

    /**
     * Registers for subscription updates only while the fragment is started. onStop removes the
     * registration.
     */
    override fun onStart() {
        super.onStart()
        subscriptionManager?.addUpdateListener(this)
    }

    override fun onStop() {
        super.onStop()
        subscriptionManager?.removeUpdateListener(this)
    }

    /**
     * Does the same as dismissTrialPromo: a restored subscription marks the promo as shown and
     * closes the activity.
     */
    @Subscribe
    override fun onSubscriptionUpdated(event: SubscriptionRestoredEvent) {
        val mpkDataHelper = TermiusStorage.getInstance()
        mpkDataHelper.preferences.edit().putBoolean("IS_TRIAL_PROMO_SHOWED",
                true).apply()
        activity?.finish()
    }

    /**
     * Pages are created from each tab's targetClass by reflection, so every page class needs a
     * public no-argument constructor. FragmentPagerAdapter keeps created fragments and calls
     * getItem only when a position has none yet.
     */
    class ChoosePlanPagerAdapter(fragmentManager: FragmentManager,
                                 private val pageTabs: ArrayList<NavigationItem>) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return pageTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return pageTabs[position].title
        }

        override fun getItem(position: Int): Fragment {
            return pageTabs[position].targetClass.newInstance() as Fragment
        }
    }
}
