/*
 * Premium feature screen that lists what the subscription includes in an adaptive grid and lets a
 * signed-in user buy a monthly or yearly plan. onCreate finds the views, swaps the purchase
 * buttons for a create-account button when nobody is authorized, fills the feature list, attaches
 * the grid, sets up the toolbar and creates the SubscriptionManager last. The manager calls back
 * through BillingListener to fill in prices or close the screen, and onActivityResult passes
 * results to it before handling the login and trial screens started from here. While paused, the
 * window is marked secure.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.account.PremiumStatusLoader;
import com.server.auditor.ssh.client.billing.BillingListener;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;
import com.server.auditor.ssh.client.ui.AdaptiveGridController;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TermiusPremiumFeaturesListActivity extends TransparentStatusBarActivity
        implements BillingListener {

    private RecyclerView featuresRecyclerView;
    private MaterialButton yearlyButton;
    private MaterialButton monthlyButton;
    /**
     * Created in initBilling during onCreate; methods that might run before that check it for
     * null.
     */
    private SubscriptionManager billingHelper;
    /**
     * Set to "monthly" or "yearly" just before the matching purchase starts.
     */
    private String selectedPeriod;

    /**
     * These three views are looked up only when no user is authorized, so they stay null
     * otherwise.
     */
    private Button createAccountButton;
    private TextView titleSubscribeNow;
    private TextView oneSubscriptionText;

    private TextView saveTitle;

    /**
     * Filled once by buildFeatureList and given to the adapter as the same list instance.
     */
    private List<PlanFeaturesAdapter.PlanFeature> features = new ArrayList<>();
    private AdaptiveGridController featureLayoutHelper = new AdaptiveGridController();

    /**
     * Null means no feature was requested; a zero extra is treated the same way.
     */
    private Integer requestedFeatureKey = null;

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * The extra is added only when a key is given, and onCreate reads it with default 0, so
     * passing 0 equals passing nothing. CLEAR_TOP clears activities above an existing instance in
     * the task rather than stacking a second copy on top.
     */
    public static void start(Context context, Integer featureKey) {
        Intent intent = new Intent(context, TermiusPremiumFeaturesListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (featureKey != null) {
            intent.putExtra("request_feature_key", featureKey);
        }
        context.startActivity(intent);
    }

    /**
     * Static entry point so listener classes can reach the private selectSubscriptionPeriod.
     */
    public static void forwardClick(TermiusPremiumFeaturesListActivity activity, View view) {
        activity.selectSubscriptionPeriod(view);
    }

    /**
     * Appends to features instead of replacing it, so calling it twice doubles the list. It yields
     * a header, a spacer, a second header and then 16 feature rows; the flag picks the header
     * strings and the checked state of every row, so false gives the expired headers and gray
     * icons throughout.
     */
    private void buildFeatureList(boolean mockPurchaser) {
        if (mockPurchaser) {
            features.add(PlanFeaturesAdapter.PlanFeature.createHeader(getString(R.string.termius_basic_features_header)));
        } else {
            features.add(PlanFeaturesAdapter.PlanFeature.createHeader(getString(R.string.termius_basic_features_header_expired)));
        }

        // A spacer has no fields set, so its view type is 0 and it uses the regular layout.
        features.add(PlanFeaturesAdapter.PlanFeature.createSpacer());

        if (mockPurchaser) {
            features.add(PlanFeaturesAdapter.PlanFeature.createHeader(getString(R.string.termius_premium_features_header)));
        } else {
            features.add(PlanFeaturesAdapter.PlanFeature.createHeader(getString(R.string.termius_premium_features_header_expired)));
        }

        // Each row shows as premium only while both its strings are non-empty; an empty
        // translation would turn it into a spacer.
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_sync_title),
                getString(R.string.termius_premium_features_sync_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_sftp_title),
                getString(R.string.termius_premium_features_sftp_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_dns_discover_title),
                getString(R.string.termius_premium_features_dns_discover_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_proxy_title),
                getString(R.string.termius_premium_features_proxy_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_snippets_title),
                getString(R.string.termius_premium_features_snippets_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_tabs_title),
                getString(R.string.termius_premium_features_tabs_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_paste_pass_title),
                getString(R.string.termius_premium_features_paste_pass_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_autocomplete_title),
                getString(R.string.termius_premium_features_autocomplete_subtitle), mockPurchaser));


        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_aws_import_title),
                getString(R.string.termius_premium_features_aws_import_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_ssh_agent_title),
                getString(R.string.termius_premium_features_ssh_agent_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_variables_title),
                getString(R.string.termius_premium_features_variables_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_jump_host_title),
                getString(R.string.termius_premium_features_jump_host_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_fingerprint_title),
                getString(R.string.termius_premium_features_fingerprint_subtitle), mockPurchaser));

        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_lock_pattern_title),
                getString(R.string.termius_premium_features_lock_pattern_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_widget_title),
                getString(R.string.termius_premium_features_widget_subtitle), mockPurchaser));
        features.add(PlanFeaturesAdapter.PlanFeature.create(getString(R.string.termius_premium_features_cli_title),
                getString(R.string.termius_premium_features_cli_subtitle), mockPurchaser));
    }

    /**
     * A purchase starts only when the manager exists and is ready, no purchase token is held, and
     * the chosen period has a price. In every other case, and for any other view id, the click is
     * ignored silently.
     */
    private void selectSubscriptionPeriod(View clicked) {
        switch (clicked.getId()) {
            case R.id.monthly_subscription_button:
                if (billingHelper != null && billingHelper.isBillingReady()) {
                    if (TextUtils.isEmpty(billingHelper.getPurchaseToken()) &&
                            !TextUtils.isEmpty(billingHelper.getSkuPrice("monthly"))) {
                        selectedPeriod = "monthly";
                        billingHelper.purchase("monthly");
                    }
                }
                break;
            case R.id.yearly_subscription_button:
                if (billingHelper != null && billingHelper.isBillingReady()) {
                    if (TextUtils.isEmpty(billingHelper.getPurchaseToken()) &&
                            !TextUtils.isEmpty(billingHelper.getSkuPrice("yearly"))) {
                        selectedPeriod = "yearly";
                        billingHelper.purchase("yearly");
                    }
                }
                break;
        }
    }

    private void setupToolbar() {
        // When the layout has no toolbar, the action bar setup below still runs on whatever
        // support action bar exists.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final int toolbarElementColor = ThemeUtils.getThemeAttributeValue(this, R.attr.toolbarElementColor);
            ViewUtils.setToolbarElementsColor(toolbar, toolbarElementColor);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.termius_premium_features_action_bar_title_1);

            // Its sync state is observed with this activity as the lifecycle owner, and the
            // observer is handed the action bar.
            PremiumStatusLoader premiumStatusLoader = new PremiumStatusLoader(
                    TermiusStorage.getInstance().getPreferences(),
                    TermiusStorage.getInstance().getKeyValueStorage(),
                    new PremiumFeaturesNoOpListener(this));

            premiumStatusLoader.getSyncState().observe(this, new ExpiredPremiumObserver(this, actionBar));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the up arrow as back and returns true to report it handled.
        onBackPressed();
        return true;
    }

    private void initBilling() {
        billingHelper = new SubscriptionManager(this);
        // The callback is attached before the readiness check, so a manager that becomes ready
        // later can still call updatePrices; if it is already ready, prices are filled in at once.
        billingHelper.attachBillingCallback(this);

        if (billingHelper.isBillingReady()) {
            updatePrices();
        }
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void dismissTrialPromo() {
        closeScreen();
    }

    @Override
    public void updatePrices() {
        // The price text is built only once the yearly price is known; otherwise the buttons keep
        // whatever text they had.
        if (billingHelper != null && !TextUtils.isEmpty(billingHelper.getSkuPrice("yearly"))) {

            String monthlyPrice = billingHelper.getSkuPrice("monthly");
            String yearlyPrice = billingHelper.getSkuPrice("yearly");

            // The savings label is computed by the manager from both price strings.
            saveTitle.setText(billingHelper.getSavingsLabel(monthlyPrice, yearlyPrice));

            String monthly = getString(R.string.premium_price_plan_button_per_month);
            String yearly = getString(R.string.premium_price_plan_button_per_year);

            // Example: for "$39.99" the builder holds "$39.99\n" (7 chars), the 16dp span covers 0
            // to 6, the per-year label is appended, and the 12dp span covers 6 to the end, newline
            // included, giving a large price above a small caption.
            SpannableStringBuilder spanSubscription = new SpannableStringBuilder();
            spanSubscription.append(yearlyPrice).append("\n");
            // The true argument makes the size dp rather than pixels.
            spanSubscription.setSpan(new AbsoluteSizeSpan(16, true),
                    0,
                    yearlyPrice.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanSubscription.append(yearly);
            spanSubscription.setSpan(new AbsoluteSizeSpan(12, true),
                    yearlyPrice.length(),
                    spanSubscription.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            yearlyButton.setText(spanSubscription, TextView.BufferType.SPANNABLE);

            SpannableStringBuilder spanSubscription2 = new SpannableStringBuilder();
            spanSubscription2.append(monthlyPrice).append("\n");
            spanSubscription2.setSpan(new AbsoluteSizeSpan(16, true),
                    0,
                    monthlyPrice.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanSubscription2.append(monthly);
            spanSubscription2.setSpan(new AbsoluteSizeSpan(12, true),
                    monthlyPrice.length(),
                    spanSubscription2.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            monthlyButton.setText(spanSubscription2, TextView.BufferType.SPANNABLE);
        }
        // Listeners are set on every call, even when the price block was skipped, replacing any
        // earlier listener on each button.
        yearlyButton.setOnClickListener(new PremiumFeaturesPurchaseClickListener(this));
        monthlyButton.setOnClickListener(new PremiumFeaturesPurchaseClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The billing manager sees every result first, but only while billing is ready.
        if (billingHelper != null && billingHelper.isBillingReady()) {
            billingHelper.onActivityResult(requestCode, resultCode, data);
        }
        // The two result-code branches are separate checks. Code 2 expects data to be non-null and
        // to carry the email and password extras; it also marks the welcome screen as shown before
        // starting the trial login with request code 4.
        if (resultCode == 2) {
            Intent intent = new Intent(this, TrialLoginActivity.class);
            intent.putExtra(TrialLoginActivity.EXTRA_EMAIL, data.getStringExtra(TrialLoginActivity.EXTRA_EMAIL));
            intent.putExtra(TrialLoginActivity.EXTRA_PASSWORD, data.getStringExtra(TrialLoginActivity.EXTRA_PASSWORD));
            TermiusStorage.getInstance().getPreferences().edit().putBoolean(WelcomeActivity.KEY_WELCOME_SHOWN,
                    true).apply();
            startActivityForResult(intent, 4);
        }
        // Result code 1 closes this screen.
        if (resultCode == 1) {
            finish();
        }
    }

    /**
     * Opens LoginActivity in trial registration mode with request code 3; the requested feature
     * key is passed on only when one was given, and the outcome comes back through
     * onActivityResult.
     */
    public void onCreateAccountClick(View clicked) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("sa_action_registration_for_trial");
        if (requestedFeatureKey != null) {
            intent.putExtra("future_type", requestedFeatureKey);
        }
        startActivityForResult(intent, 3);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching first keeps the controller from being attached twice, and the column width is
        // read again for the new configuration.
        featureLayoutHelper.detach();
        featureLayoutHelper.attach(this, featuresRecyclerView,
                getResources().getDimensionPixelSize(R.dimen.termius_premium_features_promo_column_widdth));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.termius_premium_features_layout);

        // A missing extra and an explicit 0 both leave requestedFeatureKey null.
        int requestedKey = getIntent().getIntExtra("request_feature_key", 0);
        if (requestedKey != 0) {
            requestedFeatureKey = requestedKey;
        }

        featuresRecyclerView = (RecyclerView) findViewById(R.id.features_recycler_view);
        yearlyButton = (MaterialButton) findViewById(R.id.yearly_subscription_button);
        monthlyButton = (MaterialButton) findViewById(R.id.monthly_subscription_button);
        saveTitle = (TextView) findViewById(R.id.save_title);

        ImageView center = (ImageView) findViewById(R.id.bottom_center_image);
        // Theme id 0 selects the dark image; every other id uses the light one.
        if (TermiusStorage.getInstance().getThemeId() == 0) {
            center.setImageResource(R.drawable.ic_updated_devices_dark);
        } else {
            center.setImageResource(R.drawable.ic_updated_devices);
        }

        if (!TermiusStorage.getInstance().isUserAuthorized()) {
            createAccountButton = (Button) findViewById(R.id.create_account_button);
            titleSubscribeNow = (TextView) findViewById(R.id.title_subscribe_now);
            oneSubscriptionText = (TextView) findViewById(R.id.one_subscription_text);

            // INVISIBLE rather than GONE keeps the space these views take, so the layout does not
            // shift.
            monthlyButton.setVisibility(View.INVISIBLE);
            yearlyButton.setVisibility(View.INVISIBLE);
            saveTitle.setVisibility(View.INVISIBLE);

            createAccountButton.setVisibility(View.VISIBLE);
            titleSubscribeNow.setText(getString(R.string.termius_try_now_title));
            oneSubscriptionText.setText(getString(R.string.access_all_features_trial));
            createAccountButton.setOnClickListener(new PremiumFeaturesClickListener(this));
        }

        // Always true here, so the headers use the non-expired strings and every feature row gets
        // the checked icon.
        buildFeatureList(true);
        // The adapter keeps this same list, so it shows exactly the rows just built.
        PlanFeaturesAdapter featureAdapter = new PlanFeaturesAdapter(features);
        featuresRecyclerView.setAdapter(featureAdapter);
        featureLayoutHelper.attach(this, featuresRecyclerView,
                getResources().getDimensionPixelSize(R.dimen.termius_premium_features_promo_column_widdth));
        setupToolbar();
        // Billing starts last, after the buttons and saveTitle are found, because initBilling may
        // call updatePrices right away.
        initBilling();
    }

    @Override
    protected void onDestroy() {
        featureLayoutHelper.detach();
        // The callback is detached before destroy so no further billing callbacks reach this
        // finishing activity; billingHelper is always set in onCreate.
        billingHelper.attachBillingCallback((BillingListener) null);
        billingHelper.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, FLAG_SECURE keeps the window content out of screenshots and the
        // recent-apps preview; onResume removes it again.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
