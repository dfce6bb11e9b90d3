/*
 * Shows a plan-choice screen: a swipeable pager of plan pages with a tab strip, where each page
 * change recolours the header, tab shadow, title, pager, bottom sheet and status bar, and switches
 * which plan's button group the bottom sheet shows. onViewCreated builds the tab list, wires the
 * adapter and page-change listener, selects the initial page, registers view-model observers and
 * creates the billing helper, whose prices updatePrices formats into the view model's live data.
 * The colours last applied are kept in fields so the next page change can animate from them.
 * Helper classes in the package reach private state and layout methods through the companion's
 * static accessors and the internal bridge methods. Both dismissTrialPromo and
 * onSubscriptionUpdated store a preference flag and finish the host activity.
 */
package com.server.auditor.ssh.client.navigation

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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * The two interfaces supply the callbacks overridden at the end of the class: dismissTrialPromo,
 * updatePrices and onSubscriptionUpdated.
 */
class TermiusTrialExpiredFragment : Fragment(), BillingListener, SubscriptionManager.SubscriptionUpdateListener {
    /**
     * Assigned in onCreateView from the activity's ViewModelProvider, so fragments of the same
     * activity share one instance; onViewCreated reads it without a check and needs that
     * assignment to have happened.
     */
    private lateinit var viewModel: ChoosePlanViewModel
    /**
     * Stays null until initBillingHelper runs near the end of onViewCreated, and stays null if no
     * activity is attached then, which is why every use below is null-checked.
     */
    private var billingHelper: SubscriptionManager? = null
    /**
     * Nothing in this class reads or writes it directly; it changes only through the companion's
     * isPriceLoaded and setPriceLoaded.
     */
    private var priceLoaded = false
    /**
     * Set from hasPurchasedSubscription in the first-run coroutine or through setRestoreMode;
     * while true, showPremiumPlanLayout shows the restore button in place of the premium group.
     */
    private var restoreMode = false

    /**
     * Cancelling this job would cancel every coroutine started in scope, including those launched
     * by helpers through getCoroutineScope.
     */
    private val job = Job()
    /**
     * Dispatchers.Main runs launched bodies on the UI thread, so they may touch views directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Filled by addPlanTabs and shared by reference with the pager adapter and the tab strip, so
     * an entry's position in this list is its page index everywhere.
     */
    internal val pageTabs = ArrayList<NavigationItem>()
    /**
     * -1 means nothing is selected yet, so selectPage's inequality check lets the first real index
     * through.
     */
    private var currentPage = -1

    // Current selected tab properties
    private var headerColor = -1
    /**
     * Each of these six fields holds a resolved colour int, not a resource id; the first
     * selectPage call overwrites the -1 placeholders without animating, and every later call
     * animates from the stored value to the new one.
     */
    private var headerShadowColor = -1
    private var titleColor = -1
    private var pagerColor = -1
    private var sheetColor = -1
    private var sheetShadowColor = -1
    /**
     * Chooses between applying colours at once, which is also the only point where a page's action
     * runs, and animating them.
     */
    private var isFirstSelection = true

    /**
     * Fallback period for unknown product ids; nothing in this class reassigns it.
     */
    private var defaultPeriod = "old"

    companion object {
        /**
         * Maps a product id to a period name, e.g. "monthly_v5_9.99" gives "monthly",
         * "annual_v5_99.00" gives "yearly", and any other id gives defaultPeriod, "old".
         */
        private fun TermiusTrialExpiredFragment.mapProductToPeriod(productId: String): String {
            return when (productId) {
                "monthly_v5_9.99" -> "monthly"
                "annual_v5_99.00",
                "termius_annual_59.88" -> "yearly"
                else -> defaultPeriod
            }
        }

        // Reached by the page helpers (listeners, observers, slide references) of this package.
        @JvmStatic fun getBillingHelper(f: TermiusTrialExpiredFragment) = f.billingHelper
        @JvmStatic fun getViewModel(f: TermiusTrialExpiredFragment) = f.viewModel
        @JvmStatic fun setRestoreMode(f: TermiusTrialExpiredFragment, mode: Boolean) { f.restoreMode = mode }
        /**
         * with(f) makes f the dispatch receiver, which the private member extensions of the
         * fragment need before the companion can call them.
         */
        @JvmStatic fun showRestoreLayoutFrom(f: TermiusTrialExpiredFragment) = with(f) { f.showRestoreOnlyLayout() }
        @JvmStatic fun getCoroutineScope(f: TermiusTrialExpiredFragment) = f.scope
        @JvmStatic fun setLightStatusBarFrom(f: TermiusTrialExpiredFragment, light: Boolean) = with(f) { f.setLightStatusBar(light) }
        @JvmStatic fun getCurrentPage(f: TermiusTrialExpiredFragment) = f.currentPage
        @JvmStatic fun selectPageFrom(f: TermiusTrialExpiredFragment, page: Int) = with(f) { f.selectPage(page) }
        @JvmStatic fun isPriceLoaded(f: TermiusTrialExpiredFragment) = f.priceLoaded
        @JvmStatic fun setPriceLoaded(f: TermiusTrialExpiredFragment, loaded: Boolean) { f.priceLoaded = loaded }
        @JvmStatic fun getPlanPeriod(f: TermiusTrialExpiredFragment, sku: String) = f.mapProductToPeriod(sku)
        @JvmStatic fun getDefaultPeriod(f: TermiusTrialExpiredFragment) = f.defaultPeriod
        @JvmStatic fun setMonthlyPriceFrom(f: TermiusTrialExpiredFragment, price: String?) = with(f) { f.setMonthlyPriceText(price) }
        @JvmStatic fun setYearlyPriceFrom(f: TermiusTrialExpiredFragment, price: String?) = with(f) { f.setYearlyPriceText(price) }
        @JvmStatic fun showBasicPlanLayoutFrom(f: TermiusTrialExpiredFragment) = with(f) { f.showBasicPlanLayout() }
        @JvmStatic fun showPremiumPlanLayoutFrom(f: TermiusTrialExpiredFragment) = with(f) { f.showPremiumPlanLayout() }
        @JvmStatic fun showTeamPlanLayoutFrom(f: TermiusTrialExpiredFragment) = with(f) { f.showTeamPlanLayout() }
    }

    /**
     * Entry order decides page indices: on first run the list is basic, premium, team, and
     * otherwise premium, team, so premium sits at index 1 or 0, which matches what
     * getInitialPageIndex returns.
     */
    private fun TermiusTrialExpiredFragment.addPlanTabs() {
        if (viewModel.isFirstRun) {
            // Each entry carries a title, an icon, seven colour resources, a boolean, the page
            // fragment class and a slide reference built on this fragment.
            pageTabs.add(NavigationItem(getString(R.string.choose_plan_basic_tab_title),
                R.drawable.ic_basic_plan,
                R.color.primary_b45,
                R.color.primary_light_b88,
                R.color.primary_light_b73,
                R.color.primary_light_b66,
                R.color.primary_light_b93,
                R.color.primary_light_b88,
                R.color.primary_light_b73,
                true,
                BasicPricePlanFragment::class.java,
                BasicSlideUpdateReference(this)))
        }
        pageTabs.add(NavigationItem(getString(R.string.choose_plan_premium_tab_title),
            R.drawable.ic_premium_plan,
            R.color.green_alpha_100,
            R.color.primary_b20,
            R.color.primary_b24,
            R.color.primary_b45,
            R.color.primary_b16,
            R.color.primary_b20,
            R.color.primary_b20,
            false,
            PremiumPricePlanFragment::class.java,
            PremiumSlideUpdateReference(this)))
        pageTabs.add(NavigationItem(getString(R.string.choose_plan_team_tab_title),
            R.drawable.ic_team_plan,
            R.color.blue_alpha_100,
            R.color.primary_light_b98,
            R.color.primary_light_b88,
            R.color.primary_b16,
            R.color.white_alpha_100,
            R.color.white_alpha_100,
            R.color.primary_light_b88,
            true,
            TeamPricePlanFragment::class.java,
            TeamSlideUpdateReference(this)))
    }

    /**
     * Hides the premium group, shows the restore button and attaches a click handler that receives
     * this fragment.
     */
    private fun TermiusTrialExpiredFragment.showRestoreOnlyLayout() {
        val premiumGroup = requireView().findViewById<Group>(R.id.premium_plan_group)
        premiumGroup.visibility = View.GONE
        val restoreButton = requireView().findViewById<MaterialButton>(R.id.restore_subscription_button)
        restoreButton.visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.restore_subscription_button)
            .setOnClickListener(TrialPurchaseClickListener(this))
    }

    /**
     * Called each time the premium or team layout is shown, so the back button's listener is
     * replaced with a fresh one every time.
     */
    private fun TermiusTrialExpiredFragment.setupBackButton() {
        requireView().findViewById<AppCompatImageView>(R.id.back_button)
            .setOnClickListener(TrialCounterClickListener(this))
    }

    /**
     * Shows the basic group and hides the premium group, team group, restore button and back
     * button; the visibility checks only skip setting GONE on a group that is already hidden.
     */
    private fun TermiusTrialExpiredFragment.showBasicPlanLayout() {
        val basicGroup = requireView().findViewById<Group>(R.id.basic_plan_group)
        basicGroup.visibility = View.VISIBLE
        val premiumGroup = requireView().findViewById<Group>(R.id.premium_plan_group)
        if (premiumGroup.visibility == View.VISIBLE) {
            val premiumGroup = requireView().findViewById<Group>(R.id.premium_plan_group)
            premiumGroup.visibility = View.GONE
        }
        val teamGroup = requireView().findViewById<Group>(R.id.team_plan_group)
        if (teamGroup.visibility == View.VISIBLE) {
            val teamGroup = requireView().findViewById<Group>(R.id.team_plan_group)
            teamGroup.visibility = View.GONE
        }
        val restoreButton = requireView().findViewById<MaterialButton>(R.id.restore_subscription_button)
        restoreButton.visibility = View.GONE

        with(requireView().findViewById<AppCompatImageView>(R.id.back_button)) {
            visibility = View.GONE
        }
        requireView().findViewById<MaterialButton>(R.id.basic_plan_button).setOnClickListener(TrialPromoDismissListener2(this))
    }

    /**
     * In restore mode the premium group stays hidden and the restore button shows; in both modes
     * the back button is styled and the bottom gradient is made visible.
     */
    private fun TermiusTrialExpiredFragment.showPremiumPlanLayout() {
        if (restoreMode) {
            val premiumGroup = requireView().findViewById<Group>(R.id.premium_plan_group)
            premiumGroup.visibility = View.GONE
            val restoreButton = requireView().findViewById<MaterialButton>(R.id.restore_subscription_button)
            restoreButton.visibility = View.VISIBLE
        } else {
            val premiumGroup = requireView().findViewById<Group>(R.id.premium_plan_group)
            premiumGroup.visibility = View.VISIBLE

            val basicGroup = requireView().findViewById<Group>(R.id.basic_plan_group)
            if (basicGroup.visibility == View.VISIBLE) {
                val basicGroup = requireView().findViewById<Group>(R.id.basic_plan_group)
                basicGroup.visibility = View.GONE
            }

            val teamGroup = requireView().findViewById<Group>(R.id.team_plan_group)
            if (teamGroup.visibility == View.VISIBLE) {
                val teamGroup = requireView().findViewById<Group>(R.id.team_plan_group)
                teamGroup.visibility = View.GONE
            }
            val restoreButton = requireView().findViewById<MaterialButton>(R.id.restore_subscription_button)
            restoreButton.visibility = View.GONE
        }

        val backButton = requireView().findViewById<AppCompatImageView>(R.id.back_button)
        // The back arrow is used on first run and the close icon otherwise, both tinted with the
        // premium page's green.
        backButton.setImageResource(if (viewModel.isFirstRun) {
            R.drawable.ic_action_back
        } else {
            R.drawable.ic_close_black_24dp
        })
        requireView().findViewById<AppCompatImageView>(R.id.back_button).supportImageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(requireView().findViewById<AppCompatImageView>(R.id.back_button).context,
            R.color.green_alpha_100))
        requireView().findViewById<AppCompatImageView>(R.id.back_button).visibility = View.VISIBLE

        setupBackButton()

        // The premium layout is the only place that shows this gradient; selectPage and the team
        // layout both hide it.
        requireView().findViewById<View>(R.id.bottom_semitransparent_gradient).visibility = View.VISIBLE
    }

    /**
     * Shows the team group and hides basic, premium and restore; the back button gets the arrow
     * icon tinted blue and the team button gets its click handler.
     */
    private fun TermiusTrialExpiredFragment.showTeamPlanLayout() {
        val teamGroup = requireView().findViewById<Group>(R.id.team_plan_group)
        teamGroup.visibility = View.VISIBLE

        val basicGroup = requireView().findViewById<Group>(R.id.basic_plan_group)
        if (basicGroup.visibility == View.VISIBLE) {
            val basicGroup = requireView().findViewById<Group>(R.id.basic_plan_group)
            basicGroup.visibility = View.GONE
        }

        val premiumGroup = requireView().findViewById<Group>(R.id.premium_plan_group)
        if (premiumGroup.visibility == View.VISIBLE) {
            val premiumGroup = requireView().findViewById<Group>(R.id.premium_plan_group)
            premiumGroup.visibility = View.GONE
        }

        val restoreButton = requireView().findViewById<MaterialButton>(R.id.restore_subscription_button)
        restoreButton.visibility = View.GONE

        with(requireView().findViewById<AppCompatImageView>(R.id.back_button)) {
            setImageResource(R.drawable.ic_action_back)
            supportImageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue_alpha_100))
            visibility = View.VISIBLE
        }

        setupBackButton()

        requireView().findViewById<View>(R.id.bottom_semitransparent_gradient).visibility = View.GONE

        requireView().findViewById<MaterialButton>(R.id.team_plan_button)
            .setOnClickListener(TrialExpiredTeamClickListener(this))
    }

    /**
     * Builds a two-line label: the price sized 18 dip, then a newline and the period sized 12 dip;
     * a null price falls back to a string resource.
     */
    private fun TermiusTrialExpiredFragment.setMonthlyPriceText(priceText: String?) {
        val period = getString(R.string.premium_price_plan_button_per_month)
        val monthlyPrice = priceText ?: getString(R.string.premium_price_plan_monthly_button_text_price)

        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(monthlyPrice)
            .append("\n")
        // For a price "9.99", chars 0 to 4 get 18 dip and the span from 4 to the end, which covers
        // the newline and the period text, gets 12 dip.
        spannableStringBuilder.setSpan(AbsoluteSizeSpan(18, true), 0, monthlyPrice.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableStringBuilder.append(period)
        spannableStringBuilder.setSpan(AbsoluteSizeSpan(12, true), monthlyPrice.length,
            spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        requireView().findViewById<MaterialButton>(R.id.monthly_subscription).setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        requireView().findViewById<MaterialButton>(R.id.monthly_subscription)
            .setOnClickListener(TrialAlreadyPurchasedClickListener(this))
    }

    /**
     * Same two-size layout as setMonthlyPriceText, applied to the yearly button, with its own
     * fallback string and click handler.
     */
    private fun TermiusTrialExpiredFragment.setYearlyPriceText(priceText: String?) {
        val period = getString(R.string.premium_price_plan_button_per_month)
        val yearlyPrice = priceText ?: getString(R.string.premium_price_plan_yearly_button_text_price)

        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(yearlyPrice)
            .append("\n")
        spannableStringBuilder.setSpan(AbsoluteSizeSpan(18, true), 0, yearlyPrice.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableStringBuilder.append(period)
        spannableStringBuilder.setSpan(AbsoluteSizeSpan(12, true), yearlyPrice.length,
            spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        requireView().findViewById<MaterialButton>(R.id.yearly_subscription).setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        requireView().findViewById<MaterialButton>(R.id.yearly_subscription)
            .setOnClickListener(TrialExpiredPurchaseClickListener(this))
    }

    private fun TermiusTrialExpiredFragment.setBottomSheetBackground(color: Int) {
        requireView().findViewById<ConstraintLayout>(R.id.bottom_sheet_container).setBackgroundColor(color)
    }

    private fun TermiusTrialExpiredFragment.setBottomSheetShadowColor(color: Int) {
        requireView().findViewById<View>(R.id.bottom_sheet_container_shadow).setBackgroundColor(color)
    }

    private fun TermiusTrialExpiredFragment.setViewPagerBackground(color: Int) {
        requireView().findViewById<ChoosePlansViewPager>(R.id.view_pager).setBackgroundColor(color)
    }

    /**
     * Paints the tab strip, the header background and the status bar with one colour.
     */
    private fun TermiusTrialExpiredFragment.setHeaderColors(color: Int) {
        requireView().findViewById<TermiusTabStrip>(R.id.tab_strip).setBackgroundColor(color)
        requireView().findViewById<View>(R.id.header_background_view).setBackgroundColor(color)
        setStatusBarColor(color)
    }

    /**
     * Only API 23 and up can change the status-bar icon style, so older versions leave the flags
     * alone.
     */
    private fun TermiusTrialExpiredFragment.setLightStatusBar(light: Boolean) {
        activity?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = this.window
                var flags = window.decorView.systemUiVisibility
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (light) {
                        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else if (flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0) {
                        flags = flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    window.decorView.systemUiVisibility = flags
                }
            }
        }
    }

    private fun TermiusTrialExpiredFragment.setTabShadowColor(color: Int) {
        requireView().findViewById<TermiusTabStrip>(R.id.tab_strip).setShadowColor(color)
    }

    private fun TermiusTrialExpiredFragment.setHeaderTitleColor(color: Int) {
        requireView().findViewById<AppCompatTextView>(R.id.header_title).setTextColor(color)
    }

    /**
     * Ignores a repeat of the current page and any index at or past the list's end; currentPage is
     * updated before the colours are applied.
     */
    private fun TermiusTrialExpiredFragment.selectPage(page: Int) {
        if (currentPage != page && page < pageTabs.size) {
            currentPage = page
            context?.let {
                requireView().findViewById<View>(R.id.bottom_semitransparent_gradient).visibility = View.GONE
                // Each of the six fields read below is passed to ContextCompat.getColor, so each
                // must hold a colour resource id.
                val headerColor = ContextCompat.getColor(it, pageTabs[page].titleRes)
                val headerShadowColor = ContextCompat.getColor(it, pageTabs[page].summaryRes)
                val titleColor = ContextCompat.getColor(it, pageTabs[page].order)
                val pagerColor = ContextCompat.getColor(it, pageTabs[page].iconRes)
                val sheetColor = ContextCompat.getColor(it, pageTabs[page].requestCode)
                val sheetShadowColor = ContextCompat.getColor(it, pageTabs[page].resultCode)
                // The first selection applies every colour at once and runs the page's action;
                // later selections animate instead.
                if (isFirstSelection) {
                    setHeaderColors(headerColor)
                    setLightStatusBar(pageTabs[page].isEnabled)
                    setTabShadowColor(headerShadowColor)
                    setHeaderTitleColor(titleColor)
                    setViewPagerBackground(pagerColor)
                    setBottomSheetBackground(sheetColor)
                    setBottomSheetShadowColor(sheetShadowColor)
                    pageTabs[page].action.invoke()
                    isFirstSelection = false
                } else {
                    // ArgbEvaluator interpolates between the previously applied colour and the new
                    // one; each update listener receives those interpolated values and applies
                    // them to its view.
                    val headerColorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), this.headerColor,
                        headerColor)

                    val headerShadowColorAnimator = ValueAnimator.ofObject(ArgbEvaluator(),
                        this.headerShadowColor, headerShadowColor)

                    val titleColorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), this.titleColor,
                        titleColor)

                    val pagerColorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), this.pagerColor,
                        pagerColor)

                    val sheetColorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), this.sheetColor,
                        sheetColor)

                    val sheetShadowColorAnimator = ValueAnimator.ofObject(ArgbEvaluator(),
                        this.sheetShadowColor, sheetShadowColor)

                    headerColorAnimator.addUpdateListener(HeaderColorsUpdateListener(this))
                    val isTransitionWithStatusBar: Boolean = pageTabs[page].isEnabled
                    // The end listener gets the page's boolean, the same value the first-selection
                    // path passes straight to setLightStatusBar.
                    headerColorAnimator.addListener(TrialAnimationEndListener(this, isTransitionWithStatusBar))
                    headerShadowColorAnimator.addUpdateListener(TabShadowColorUpdateListener(this))
                    titleColorAnimator.addUpdateListener(HeaderTitleColorUpdateListener(this))
                    pagerColorAnimator.addUpdateListener(ViewPagerBackgroundUpdateListener(this))
                    sheetColorAnimator.addUpdateListener(BottomSheetBackgroundUpdateListener(this))
                    sheetShadowColorAnimator.addUpdateListener(BottomSheetShadowUpdateListener(this))

                    val animatorSet = AnimatorSet()
                    // A duration set on the AnimatorSet overrides the children's, so all six
                    // colour animations run together for 300 ms.
                    animatorSet.duration = 300L
                    animatorSet.playTogether(headerColorAnimator, titleColorAnimator, pagerColorAnimator, headerShadowColorAnimator,
                        sheetColorAnimator, sheetShadowColorAnimator)
                    animatorSet.addListener(TrialAnimationCoroutineListener(this, page))
                    animatorSet.start()
                }
                // The targets are stored as soon as the animation starts, so a quick next
                // selection animates from these targets, not from the colours on screen
                // mid-animation.
                this.headerColor = headerColor
                this.headerShadowColor = headerShadowColor
                this.titleColor = titleColor
                this.pagerColor = pagerColor
                this.sheetColor = sheetColor
                this.sheetShadowColor = sheetShadowColor
            }
        }
    }

    /**
     * statusBarColor only takes effect when the window draws system bar backgrounds, hence the
     * flag added with it.
     */
    private fun TermiusTrialExpiredFragment.setStatusBarColor(color: Int) {
        activity?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = this.window
                window.statusBarColor = color
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    /**
     * Returns 1 on first run with at least two tabs, landing on premium after basic, and 0
     * otherwise.
     */
    private fun TermiusTrialExpiredFragment.getInitialPageIndex(): Int {
        return if (viewModel.isFirstRun && pageTabs.size >= 2) 1 else 0
    }

    /**
     * Holds the same list as the fragment, so count and titles track pageTabs;
     * FragmentPagerAdapter calls getItem only for pages it has not already added to the manager.
     */
    class PlansPagerAdapter(
        fragmentManager: FragmentManager,
        private val pageTabs: ArrayList<NavigationItem>
    ) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return pageTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return pageTabs[position].title
        }

        override fun getItem(position: Int): Fragment {
            // Reflection needs each page fragment class to have a public no-argument constructor.
            return pageTabs[position].targetClass.newInstance() as Fragment
        }
    }

    /**
     * Registers this fragment as the billing callback first, then fills prices at once if billing
     * is already ready; otherwise the labels keep their fallback strings until updatePrices runs.
     */
    private fun TermiusTrialExpiredFragment.initBillingHelper() {
        activity?.let {
            billingHelper = SubscriptionManager(it).also { helper ->
                helper.attachBillingCallback(this)
                if (helper.isBillingReady()) {
                    updatePrices()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model comes from the activity's provider, so it must be fetched here, before
        // onViewCreated reads it.
        super.onCreateView(inflater, container, savedInstanceState)
        activity?.also {
            viewModel = ViewModelProviders.of(it).get(ChoosePlanViewModel::class.java)
        }
        return inflater.inflate(R.layout.termius_trial_expired_fragment_layout, container, false)
    }

    /**
     * Tabs are built first because the adapter, the tab strip, getInitialPageIndex and selectPage
     * all read pageTabs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addPlanTabs()
        // Without a fragment manager no adapter is set and the pager stays empty, though the code
        // below still runs.
        fragmentManager?.let { manager ->
            val adapter = PlansPagerAdapter(manager, pageTabs)

            requireView().findViewById<TermiusTabStrip>(R.id.tab_strip).setTabModelList(pageTabs)
            requireView().findViewById<TermiusTabStrip>(R.id.tab_strip).setCurrentIdx(getInitialPageIndex())
            requireView().findViewById<ChoosePlansViewPager>(R.id.view_pager).apply {
                this.adapter = adapter
                setPageTransformer(false, DepthPageTransformer.INSTANCE)
                addOnPageChangeListener(TrialPagerChangeListener(adapter, this@TermiusTrialExpiredFragment))
            }
        }
        // layoutTransition is read without a null check, so the container must have one; showing
        // views animates over 400 ms, while hiding them is not animated.
        requireView().findViewById<ConstraintLayout>(R.id.bottom_sheet_container).apply {
            layoutTransition.apply {
                enableTransitionType(LayoutTransition.CHANGE_APPEARING)
                disableTransitionType(LayoutTransition.DISAPPEARING)
                disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
                setDuration(400)
            }
        }
        selectPage(getInitialPageIndex())

        viewModel.pageIndex.observe(
            this,
            TrialPageObserver(this)
        )

        // Without a first run only the header title changes; with one, a coroutine runs the header
        // step and then checks for an existing purchase.
        if (!viewModel.isFirstRun) {
            requireView().findViewById<AppCompatTextView>(R.id.header_title).text = getString(R.string.choose_plans_alt_title)
        } else {
            // Dispatchers.Main posts the body instead of running it inline, so it starts after
            // onViewCreated returns, by which time initBillingHelper has set billingHelper if an
            // activity was attached.
            scope.launch {
                TrialExpiredHeaderCoroutine(this@TermiusTrialExpiredFragment)()
                billingHelper?.let {
                    restoreMode = it.hasPurchasedSubscription()
                    if (restoreMode) {
                        showRestoreOnlyLayout()
                    }
                }
            }
        }

        // Each observer pairs one view-model value with a helper that receives this fragment, and
        // the fragment is the lifecycle owner that stops the updates.
        viewModel.yearlyPrice.observe(this, TrialExpiredTitleObserver(this))

        viewModel.errorText.observe(this, TrialExpiredSubtitleObserver(this))

        viewModel.trialText.observe(this, TrialExpiredYearlyFooterObserver(this))

        viewModel.buttonText.observe(this, TrialExpiredMonthlyFooterObserver(this))

        initBillingHelper()

        // Uses the same index already passed to selectPage, so currentPage matches the pager's
        // item.
        requireView().findViewById<ChoosePlansViewPager>(R.id.view_pager).setCurrentItem(getInitialPageIndex())
    }

    /**
     * apply updates the preference in memory at once and writes it to disk in the background;
     * finish is skipped if no activity is attached.
     */
    override fun dismissTrialPromo() {
        val sharedPreferences = TermiusStorage.getInstance().getPreferences().edit()
        sharedPreferences.putBoolean("IS_TRIAL_PROMO_SHOWED", true)
        sharedPreferences.apply()
        activity?.finish()
    }

    /**
     * Does nothing until the yearly SKU reports a non-empty price.
     */
    override fun updatePrices() {
        val billingHelper = billingHelper
        if (billingHelper != null && !TextUtils.isEmpty(billingHelper.getSkuPrice("yearly"))) {
            val monthSubscription = billingHelper.getSkuDetails("monthly")
            val yearSubscription = billingHelper.getSkuDetails("yearly")
            val monthlyPrice = yearSubscription.amount / 12.0
            val yearlyPrice = monthSubscription.amount * 12.0
            val currency = Currency.getInstance(yearSubscription.currencyCode)
            // On API 24 and up the symbol follows the locale used for formatting, otherwise the
            // default locale.
            val currencySymbol = currency.getSymbol(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Locale.getDefault(Locale.Category.FORMAT) else Locale.getDefault())
            // The currency formatter uses the currency's digits, and blanking its symbol leaves
            // only the number, so 8.25 becomes "8.25" in an English locale; the symbol is stored
            // separately in monthlyPrice.
            val format = NumberFormat.getCurrencyInstance()
            format.currency = currency
            val decimalFormatSymbols = (format as DecimalFormat).decimalFormatSymbols
            decimalFormatSymbols.currencySymbol = ""
            format.decimalFormatSymbols = decimalFormatSymbols
            Timber.d(currency.symbol)
            // Setting value must happen on the main thread, and observers registered in
            // onViewCreated receive each new value.
            viewModel.monthlyPrice.value = currencySymbol
            viewModel.errorText.value = format.format(monthlyPrice).trim()
            viewModel.trialText.value = format.format(yearSubscription.amount).trim()
            viewModel.yearlyPrice.value = format.format(monthSubscription.amount).trim()
            viewModel.buttonText.value = format.format(yearlyPrice).trim()
            viewModel.purchaseInfo.value = billingHelper
        }
    }

    /**
     * Both look up a view by id and return null when the fragment has no view.
     */
    fun findCachedView(id: Int): View? = view?.findViewById(id)
    fun `_$_findCachedViewById`(id: Int): View? = view?.findViewById(id)
    /**
     * These internal bridges let animation listeners in the package apply colours through the
     * private setters.
     */
    internal fun setHeaderColorsFrom(color: Int) = setHeaderColors(color)
    internal fun setTabShadowColorFrom(color: Int) = setTabShadowColor(color)
    internal fun setHeaderTitleColorFrom(color: Int) = setHeaderTitleColor(color)
    internal fun setViewPagerBackgroundFrom(color: Int) = setViewPagerBackground(color)
    internal fun setBottomSheetBackgroundFrom(color: Int) = setBottomSheetBackground(color)
    internal fun setBottomSheetShadowFrom(color: Int) = setBottomSheetShadowColor(color)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Update callbacks arrive only while the fragment is resumed; onPause removes the listener
        // again.
        billingHelper?.addUpdateListener(this)
    }

    override fun onPause() {
        super.onPause()
        billingHelper?.removeUpdateListener(this)
    }

    /**
     * EventBus delivers a restored-subscription event here only while this fragment is registered
     * with a bus; it stores the same flag and finishes the activity, just as dismissTrialPromo
     * does.
     */
    @Subscribe
    override fun onSubscriptionUpdated(event: SubscriptionRestoredEvent) {
        val sharedPreferences = TermiusStorage.getInstance().getPreferences().edit()
        sharedPreferences.putBoolean("IS_TRIAL_PROMO_SHOWED", true)
        sharedPreferences.apply()
        activity?.finish()
    }
}
