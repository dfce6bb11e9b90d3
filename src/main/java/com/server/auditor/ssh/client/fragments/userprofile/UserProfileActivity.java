/*
 * Hosts the user profile screen. onCreate applies the theme, gets two activity-scoped view models,
 * builds a SubscriptionManager and registers for its billing callbacks. It then inflates the
 * layout, adds UserProfileFragment, sets up the toolbar and copies the stored sync-in-progress
 * flag into shared LiveData. Billing events are relayed into LiveData: service readiness publishes
 * the manager, and an upgrade request sets a flag. The manager also receives purchase activity
 * results, is registered for updates only between onStart and onStop, and is destroyed with the
 * activity.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.billing.BillingListener;
import com.server.auditor.ssh.client.billing.PurchaseViewModel;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.navigation.TeamSubscriptionExpiredActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

public class UserProfileActivity extends TransparentStatusBarActivity implements BillingListener, SubscriptionManager.SubscriptionUpdateListener {

    private SubscriptionManager serviceClient;
    private ServiceClientViewModel viewModel;
    private PurchaseViewModel subscriptionViewModel;

    /**
     * Set by showUserProfileFragment and read by setupToolbar and onSubscriptionUpdated, so the
     * fragment must be shown before either of those runs.
     */
    UserProfileFragment userProfileFragment;

    private void showUserProfileFragment() {
        userProfileFragment = new UserProfileFragment();
        FragmentTransaction transactionFragment = getSupportFragmentManager().beginTransaction();
        transactionFragment.replace(R.id.container, userProfileFragment);
        transactionFragment.commit();
    }

    private void loadSyncState() {
        // Reads false when the preference has never been written. LiveData.setValue must run on
        // the main thread, which is where onCreate runs.
        boolean isSyncInProgress = TermiusStorage.getInstance().getPreferences().getBoolean("sync_in_progress", false);
        TermiusStorage.getInstance().getSyncInProgress().setValue(isSyncInProgress);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The title comes from the fragment instance created just before, which is why
        // setupToolbar runs after showUserProfileFragment.
        toolbar.setTitle(userProfileFragment.getTitleResId());
        toolbar.setNavigationIcon(R.drawable.arrow_left_float_light);
        setSupportActionBar(toolbar);
        ViewUtils.setToolbarElementsColor(toolbar, ThemeUtils.getThemeAttributeValue(this, R.attr.toolbarElementColor));
    }

    @Override
    public void onUpgradeRequested() {
        subscriptionViewModel.getUpgradeRequested().setValue(true);
    }

    @Override
    public void onServiceReady() {
        viewModel.getServiceLiveData().setValue(serviceClient);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with this request code and non-null data reach the manager. Every other
        // result stops at the superclass call.
        final int itemPurchaseRequestCode = 32459;
        if (requestCode == itemPurchaseRequestCode) {
            if (serviceClient != null && data != null) {
                serviceClient.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated afterwards pick it up.
        ThemeUtils.applyTheme(this, TermiusStorage.getInstance().getThemeId());
        super.onCreate(savedInstanceState);
        // Both view models are scoped to this activity, so a hosted fragment can obtain the same
        // instances by asking with the activity.
        viewModel = ViewModelProviders.of(this).get(ServiceClientViewModel.class);
        subscriptionViewModel = ViewModelProviders.of(this).get(PurchaseViewModel.class);
        serviceClient = new SubscriptionManager(this);
        serviceClient.attachBillingCallback(this);
        setContentView(R.layout.user_profile_activity);
        showUserProfileFragment();
        setupToolbar();
        loadSyncState();
    }

    @Override
    protected void onDestroy() {
        if (serviceClient != null) {
            serviceClient.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // FLAG_SECURE is set while paused and cleared on resume. While the activity is in the
        // background, the window is hidden from screenshots and the recent-apps thumbnail.
        getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().clearFlags(LayoutParams.FLAG_SECURE);
        TeamSubscriptionExpiredActivity.redirectIfExpired(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so subscription updates arrive only while the
        // activity is started.
        serviceClient.addUpdateListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        serviceClient.removeUpdateListener(this);
    }

    @Subscribe
    @Override
    public void onSubscriptionUpdated(SubscriptionRestoredEvent event) {
        // Records the trial promo as shown before telling the fragment the subscription is
        // unavailable. apply() writes the preference asynchronously.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("IS_TRIAL_PROMO_SHOWED", true).apply();
        userProfileFragment.showSubscriptionUnavailable();
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like the back button, and reports the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    /**
     * Carries the SubscriptionManager to observers. Its value stays null until onServiceReady
     * publishes the manager.
     */
    public static class ServiceClientViewModel extends ViewModel {

        private MutableLiveData<SubscriptionManager> serviceLiveData = new MutableLiveData<>();

        public ServiceClientViewModel() {
            // An explicit null gives the LiveData a value from the start, so observers receive
            // null first and must handle it.
            serviceLiveData.setValue(null);
        }

        public MutableLiveData<SubscriptionManager> getServiceLiveData() {
            return serviceLiveData;
        }
    }
}
