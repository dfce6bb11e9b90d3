/*
 * Shows the plan-choice screen when a trial ends, and allows only one instance at a time through a
 * static showing flag that launch sets and onDestroy clears. launch returns early when a promo was
 * already shown or the purchase screen is blocked. Otherwise it passes the show-basic flag and a
 * remote-config design variant as extras and records an analytics event. onCreate copies the
 * extras into a ChoosePlanViewModel and picks one of two layouts from the stored variant. Activity
 * results for subscriptions are forwarded to the SubscriptionManager held by the view model.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.analytics.ChoosePlanAnalytics;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;

public final class TermiusTrialExpiredActivity extends TransparentStatusBarActivity {
    /**
     * Extra keys written by launch and read back in onCreate.
     */
    private static final String ARG_SHOW_BASIC_PLAN = "show_basic_plan";
    private static final String ARG_DESIGN_VARIANT = "design_variant";

    public static final Companion Companion = new Companion();
    /**
     * Static, so it is shared by every caller in the process.
     */
    private static boolean showing;

    private ChoosePlanViewModel viewModel;

    public static final class Companion {
        public final void setShowing(boolean z) {
            // The companion methods delegate to the static accessors, so both paths share the same
            // flag.
            TermiusTrialExpiredActivity.setShowing(z);
        }

        private Companion() {
        }

        public final boolean isShowing() {
            return TermiusTrialExpiredActivity.isShowing();
        }

        public final void launch(Context context, boolean z, PurchaseAnalytics.ChoosePlanSource choosePlanSource) {
            if (z) {
                TermiusStorage storage = TermiusStorage.getInstance();
                // Only the z true path checks this preference; when the promo has been shown,
                // nothing is opened or tracked.
                if (storage.getPreferences().getBoolean("IS_TRIAL_PROMO_SHOWED", false)) {
                    return;
                }
            }
            // The flag is set before startActivity, so a second launch before onDestroy does
            // nothing.
            if (!isShowing() && !TermiusApplication.isPurchaseScreenBlocked()) {
                setShowing(true);
                Intent intent = new Intent(context, TermiusTrialExpiredActivity.class);
                intent.putExtra(TermiusTrialExpiredActivity.ARG_SHOW_BASIC_PLAN, z);
                String variant = FirebaseRemoteConfig.getInstance().getString("choose_plan_direct_comparison_group");
                intent.putExtra(TermiusTrialExpiredActivity.ARG_DESIGN_VARIANT, variant);
                context.startActivity(intent);
                ChoosePlanAnalytics.Tracker tracker = ChoosePlanAnalytics.Companion;
                // The intent already carries the variant; it is only blanked for the analytics
                // call when z is false.
                if (!z) {
                    variant = "";
                }
                tracker.trackChoosePlanOpened(choosePlanSource, variant);
            }
        }
    }

    private final void lockOrientationIfPhone() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(1);
        }
    }

    public static final void setShowing(boolean z) {
        showing = z;
    }

    public static final boolean isShowing() {
        return showing;
    }

    @Override
    protected void onActivityResult(int i2, int i3, Intent intent) {
        super.onActivityResult(i2, i3, intent);
        // One request code finishes the screen on a -1 result; the other is passed to the
        // subscription manager, but only when both the manager and the result intent are present.
        if (i2 == 6273 && i3 == -1) {
            finish();
        } else if (i2 == 32459) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) this.viewModel.getPurchaseInfo().getValue();
            if (subscriptionManager != null && intent != null) {
                subscriptionManager.onActivityResult(i2, i3, intent);
            }
        }
    }

    // Back press moves the page index forward instead of closing the screen
    @Override
    public void onBackPressed() {
        Integer pageIndex = (Integer) this.viewModel.getPageIndex().getValue();
        if (pageIndex != null) {
            // super is not called, so back never closes the screen; a missing index starts at 0.
            this.viewModel.getPageIndex().setValue(Integer.valueOf(pageIndex.intValue() + 1));
        } else {
            this.viewModel.getPageIndex().setValue(Integer.valueOf(0));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme and orientation are applied before super.onCreate, so they are in place before
        // the window content is created.
        TermiusStorage storage = TermiusStorage.getInstance();
        ThemeUtils.applyTheme(this, storage.getThemeId());
        lockOrientationIfPhone();
        super.onCreate(bundle);

        ViewModel model = ViewModelProviders.of(this).get(ChoosePlanViewModel.class);
        this.viewModel = (ChoosePlanViewModel) model;

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to true.
            this.viewModel.setFirstRun(intent.getBooleanExtra(ARG_SHOW_BASIC_PLAN, true));
            String stringExtra = intent.getStringExtra(ARG_DESIGN_VARIANT);
            // The design variant is stored through setSelectedPeriod and read back below to choose
            // the layout. Without an intent, the view model keeps its current value.
            this.viewModel.setSelectedPeriod(stringExtra);
        }
        String selectedPeriod = this.viewModel.getSelectedPeriod();
        if ("DirectComparisonExperimentNewDesign".equals(selectedPeriod)) {
            setContentView(R.layout.choose_plan_activity_layout);
        } else {
            setContentView(R.layout.termius_trial_expired_activity_layout);
        }
    }

    @Override
    protected void onDestroy() {
        // Both flags are cleared so that a later launch can open the screen again.
        TermiusApplication.setPurchaseScreenShown(false);
        showing = false;
        super.onDestroy();
    }
}
