/*
 * Drives the navigation drawer's account headers. It inflates profile, promo and trial headers
 * next to the drawer's existing header, hides them all, then shows a set that matches each
 * incoming account state. On every resume it takes a fresh SyncState LiveData from the
 * PremiumStatusLoader and routes values through AccountStateObserver to applyState. A separate
 * Boolean sync-progress stream feeds onSyncInProgressChanged, which caches the flag and rewrites
 * the sync lines. On destroy the loader is released. The small listener classes call back into
 * this holder or open the plans screen.
 */
package com.server.auditor.ssh.client.adapters.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.account.AccountRepository;
import com.server.auditor.ssh.client.app.account.PremiumStatusLoader;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.models.DisabledSyncState;
import com.server.auditor.ssh.client.models.ExpiredAccount;
import com.server.auditor.ssh.client.models.ExpiredState;
import com.server.auditor.ssh.client.models.FreeAccount;
import com.server.auditor.ssh.client.models.FreeState;
import com.server.auditor.ssh.client.models.GuestAccount;
import com.server.auditor.ssh.client.models.SubscriptionAccount;
import com.server.auditor.ssh.client.models.SubscriptionState;
import com.server.auditor.ssh.client.models.SyncState;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.navigation.TrialPromoViewModel;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;

import timber.log.Timber;

public class SyncPanelViewHolder implements androidx.lifecycle.LifecycleObserver {

    /**
     * Headers that applyState toggles. The default header is the NavigationView's existing first
     * header, and the other three are inflated in the constructor.
     */
    private View trialHeader;
    private View promoHeader;
    private View profileHeader;
    private View defaultHeader;

    private TextView title;
    private TextView subtitle;
    private TextView syncTitle;
    private TextView reactivateTitle;

    private View expiredSyncView;
    private View accountTouchView;
    private View subscriptionTouchView;

    /**
     * Child views of the trial header, filled by applyTrial, applyStudentPremium, updateUsername
     * and updateSyncText.
     */
    private TextView trialLearnMore;
    private TextView trialHeaderTitle;
    private TextView trialSyncTitle;
    private TextView trialHeaderSubtitle;

    /**
     * Current account-state stream, kept so the next resume can detach its observers before it
     * subscribes to the new one.
     */
    private LiveData<SyncState> syncState = null;
    /**
     * Created in the constructor and released on ON_DESTROY.
     */
    private AccountRepository syncManager = null;

    private TrialPromoViewModel navViewModel;

    /**
     * Last value from the sync-in-progress stream. It stays null until the first emission, and
     * updateSyncText treats null as false.
     */
    private Boolean syncEnabled = null;

    public SyncPanelViewHolder(NavigationView navigationView, AppCompatActivity activity, View.OnClickListener clickListener) {
        // Registering makes the ON_RESUME and ON_DESTROY handlers below run for this activity.
        activity.getLifecycle().addObserver(this);
        // INITIALIZED is the lowest state above DESTROYED, so setup is skipped only for an
        // activity that is already destroyed.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
            LayoutInflater inflater = LayoutInflater.from(navigationView.getContext());

            this.profileHeader = inflater.inflate(R.layout.profile_header, null);
            this.promoHeader = inflater.inflate(R.layout.header_promo, null);
            this.trialHeader = inflater.inflate(R.layout.trial_header, null);

            // Read before the three addHeaderView calls, so index 0 is the header already declared
            // on the NavigationView. applyState only ever hides it.
            this.defaultHeader = navigationView.getHeaderView(0);

            navigationView.addHeaderView(this.profileHeader);
            navigationView.addHeaderView(this.promoHeader);
            navigationView.addHeaderView(this.trialHeader);

            // All headers start hidden, and nothing shows until the first account state arrives.
            this.defaultHeader.setVisibility(View.GONE);
            this.promoHeader.setVisibility(View.GONE);
            this.profileHeader.setVisibility(View.GONE);
            this.trialHeader.setVisibility(View.GONE);

            // The profile header uses the caller's listener, while the promo header opens login.
            this.profileHeader.setOnClickListener(clickListener);
            this.promoHeader.setOnClickListener(new SignInClickListener(this));

            title = (TextView) this.profileHeader.findViewById(R.id.title);
            subtitle = (TextView) this.profileHeader.findViewById(R.id.subtitle);
            syncTitle = (TextView) this.profileHeader.findViewById(R.id.sync_title);
            reactivateTitle = (TextView) this.profileHeader.findViewById(R.id.reactivate_title);
            expiredSyncView = this.profileHeader.findViewById(R.id.view_for_expired_sync);

            trialHeaderTitle = (TextView) this.trialHeader.findViewById(R.id.trial_header_title);
            trialHeaderSubtitle = (TextView) this.trialHeader.findViewById(R.id.trial_header_subtitle);
            trialLearnMore = (TextView) this.trialHeader.findViewById(R.id.trial_header_learn_more);
            trialLearnMore.setText(activity.getString(R.string.header_trial_subtitle_learn_more));
            trialSyncTitle = (TextView) this.trialHeader.findViewById(R.id.trial_header_sync_title);

            accountTouchView = this.trialHeader.findViewById(R.id.account_touch_view);
            subscriptionTouchView = this.trialHeader.findViewById(R.id.subscription_touch_view);

            // The account area reuses the caller's listener, and the subscription area opens the
            // plans screen.
            accountTouchView.setOnClickListener(clickListener);
            subscriptionTouchView.setOnClickListener(PremiumLearnMoreListener.INSTANCE);
            // Activity-scoped view model, so the selected plan is the same instance that other
            // components of this activity obtain.
            navViewModel = ViewModelProviders.of(activity)
                    .get(TrialPromoViewModel.class);


            // The loader calls TrialExpiredCallback, which opens the plans screen with true and
            // the TRIAL_EXPIRED source.
            syncManager = new PremiumStatusLoader(TermiusStorage.getInstance().getPreferences(),
                    TermiusStorage.getInstance().getKeyValueStorage(), new TrialExpiredCallback(activity));

            // Observed with the activity as owner, so values arrive only while it is started, and
            // the observer is removed on destroy.
            TermiusStorage.getInstance()
                    .getSyncInProgress()
                    .observe(activity, new SyncStateObserver(this));
        }
    }

    private void showPromo() {
        promoHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Static so that the stateless PremiumLearnMoreListener can reach it without a holder
     * instance.
     */
    static void openLearnMore(View view) {
        TermiusTrialExpiredActivity.Companion.launch(view.getContext(), false,
                PurchaseAnalytics.ChoosePlanSource.LEARN_MORE);
    }

    /**
     * Static bridge used by SignInClickListener to reach the private startLoginActivity.
     */
    public static void startLogin(SyncPanelViewHolder holder, View view) {
        holder.startLoginActivity(view);
    }

    /**
     * Static bridge used by AccountStateObserver to reach the private applyState.
     */
    public static void updateState(SyncPanelViewHolder holder, SyncState state) {
        holder.applyState(state);
    }

    /**
     * Branches are checked in order and the first instanceof match wins. A state that matches none
     * leaves the headers unchanged. The guest branch does not hide the trial header, and the
     * disabled branch does not touch the default header.
     */
    private void applyState(final SyncState syncState) {
        if (syncState instanceof DisabledSyncState) {
            this.profileHeader.setVisibility(View.GONE);
            this.trialHeader.setVisibility(View.GONE);
            // Disabled sync shows only the sign-in promo, with both sync lines hidden.
            showPromo();
            this.syncTitle.setVisibility(View.GONE);
            this.trialSyncTitle.setVisibility(View.GONE);
        } else if (syncState instanceof ExpiredAccount) {
            updateUsername();
            this.defaultHeader.setVisibility(View.GONE);
            this.promoHeader.setVisibility(View.GONE);
            this.profileHeader.setVisibility(View.GONE);
            // An expired account shows the trial header with its day countdown instead of the
            // profile header.
            applyTrial((ExpiredAccount) syncState);
            this.trialHeader.setVisibility(View.VISIBLE);
            updateSyncText();
            this.trialSyncTitle.setVisibility(View.VISIBLE);
        } else if ((syncState instanceof SubscriptionAccount)
                || (syncState instanceof FreeState)
                || (syncState instanceof SubscriptionState)
                || (syncState instanceof ExpiredState)) {
            updateUsername();
            this.trialHeader.setVisibility(View.GONE);
            this.defaultHeader.setVisibility(View.GONE);
            this.promoHeader.setVisibility(View.GONE);
            this.profileHeader.setVisibility(View.VISIBLE);
            this.title.setVisibility(View.VISIBLE);
            this.subtitle.setVisibility(View.GONE);
            // Example: an inactive SubscriptionState shows the expired subtitle and the reactivate
            // link. A later active state runs showSyncedState, which hides both again.
            if (!syncState.isActive()) {
                showSubscriptionExpired();
            } else {
                showSyncedState();
            }
            updateSyncText();
            this.syncTitle.setVisibility(View.VISIBLE);
        } else if (syncState instanceof FreeAccount) {
            updateUsername();
            this.defaultHeader.setVisibility(View.GONE);
            this.promoHeader.setVisibility(View.GONE);
            // An active free account gets the normal profile header. An inactive one gets the
            // trial header with the student countdown.
            if (syncState.isActive()) {
                this.profileHeader.setVisibility(View.VISIBLE);
                this.trialSyncTitle.setVisibility(View.GONE);
                this.trialHeader.setVisibility(View.GONE);
                this.title.setVisibility(View.VISIBLE);
                this.subtitle.setVisibility(View.GONE);
                showSyncedState();
                updateSyncText();
                this.syncTitle.setVisibility(View.VISIBLE);
            } else {
                this.profileHeader.setVisibility(View.GONE);
                this.trialSyncTitle.setVisibility(View.VISIBLE);
                this.trialHeader.setVisibility(View.VISIBLE);
                updateSyncText();
                applyStudentPremium((FreeAccount) syncState);
            }
        } else if (syncState instanceof GuestAccount) {
            updateUsername();
            this.defaultHeader.setVisibility(View.GONE);
            this.promoHeader.setVisibility(View.GONE);
            this.profileHeader.setVisibility(View.VISIBLE);
            this.syncTitle.setVisibility(View.GONE);
            this.trialSyncTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The subtitle is chosen by days left. With 1 it uses the one-day text. With 2 or 3 it uses
     * the expiring text formatted with the count. With 0 or less it uses the expired text. With 4
     * or more it keeps the long text. Example: daysLeft 3 yields the expiring-days string filled
     * with 3, and daysLeft -2 yields the expired string.
     */
    private void applyStudentPremium(final FreeAccount account) {
        long daysLeft = account.getDaysLeft();
        String subtitle = this.trialHeaderSubtitle.getContext()
                .getString(R.string.header_premium_subtitle_long_student, daysLeft);

        if (daysLeft == 1) {
            subtitle = this.trialHeaderSubtitle.getContext()
                    .getString(R.string.header_premium_subtitle_expiring_one_day_student);
        } else if ((daysLeft > 0) && (daysLeft < 4)) {
            subtitle = this.trialHeaderSubtitle.getContext()
                    .getString(R.string.header_premium_subtitle_expiring_days_student, daysLeft);
        } else if (daysLeft <= 0) {
            subtitle = this.trialHeaderSubtitle.getContext()
                    .getString(R.string.header_premium_subtitle_your_trial_has_expired_student);
        }
        updateSyncText();
        this.trialLearnMore.setOnClickListener(TrialExpiredLearnMoreListener.INSTANCE);
        // The resource is parsed as HTML so that any markup in it renders styled.
        this.trialHeaderSubtitle.setText(Html.fromHtml(subtitle));
        this.trialHeaderSubtitle.setOnClickListener(TrialLearnMoreListener.INSTANCE);
    }

    /**
     * Same day-count thresholds as applyStudentPremium, but with the trial strings. The learn-more
     * link and the subtitle get their own listeners, and both open the plans screen.
     */
    private void applyTrial(final ExpiredAccount account) {
        long daysLeft = account.getDaysLeft();
        String subtitle = this.trialHeaderSubtitle.getContext()
                .getString(R.string.header_premium_subtitle_long_trial, daysLeft);

        if (daysLeft == 1) {
            subtitle = this.trialHeaderSubtitle.getContext()
                    .getString(R.string.header_premium_subtitle_expiring_one_day);
        } else if ((daysLeft > 0) && (daysLeft < 4)) {
            subtitle = this.trialHeaderSubtitle.getContext()
                    .getString(R.string.header_premium_subtitle_expiring_days, daysLeft);
        } else if (daysLeft <= 0) {
            subtitle = this.trialHeaderSubtitle.getContext()
                    .getString(R.string.header_premium_subtitle_your_trial_has_expired);
        }
        updateSyncText();
        this.trialLearnMore.setOnClickListener(ExpiredLearnMoreListener.INSTANCE);
        this.trialHeaderSubtitle.setText(Html.fromHtml(subtitle));
        this.trialHeaderSubtitle.setOnClickListener(TrialExpiredSubtitleListener.INSTANCE);
    }

    /**
     * Runs only when an API key is stored, otherwise both titles keep their previous text. The
     * placeholder subtitle is then hidden or overwritten by the applyState branch that follows.
     */
    private void updateUsername() {
        if (TermiusStorage.getInstance().getApiKey() != null) {
            this.title.setText(TermiusStorage.getInstance().getApiKey().getUsername());
            this.subtitle.setText("Loading...");
            this.trialHeaderTitle.setText(TermiusStorage.getInstance().getApiKey().getUsername());
        }
    }

    private void showSyncedState() {
        this.subtitle.setVisibility(View.GONE);
        this.reactivateTitle.setVisibility(View.GONE);
        this.expiredSyncView.setVisibility(View.GONE);
        this.syncTitle.setVisibility(View.VISIBLE);
    }

    /**
     * The subtitle and the reactivate link both start a yearly purchase, through the renew and
     * upgrade handlers.
     */
    private void showSubscriptionExpired() {
        String expired = this.subtitle.getContext().getString(R.string.header_premium_subtitle_subscription_expired);
        this.subtitle.setText(expired);
        this.subtitle.setOnClickListener(new RenewYearlyClickListener(this));
        this.subtitle.setVisibility(View.VISIBLE);
        this.reactivateTitle.setVisibility(View.VISIBLE);
        this.reactivateTitle.setOnClickListener(new UpgradeYearlyClickListener(this));
    }

    /**
     * Shows the in-progress text when either the observed flag or the stored preference is true.
     * Otherwise it shows the stored last-sync text, or the no-sync text when that is missing or
     * empty. Both sync lines are written whichever header is visible.
     */
    private void updateSyncText() {
        boolean syncInProgress = TermiusStorage.getInstance().getPreferences()
                .getBoolean("sync_in_progress", false);
        // The null check is required because syncEnabled is null before the first emission, and
        // unboxing null would throw.
        if ((syncEnabled != null && syncEnabled) || syncInProgress) {
            this.syncTitle.setText(R.string.sync_in_prog);
            this.trialSyncTitle.setText(R.string.sync_in_prog);
        } else {
            Context context = this.syncTitle.getContext();
            String date = TermiusStorage.getInstance()
                    .getPreferences()
                    .getString("last_sync_datetime", "");
            if (TextUtils.isEmpty(date)) {
                this.syncTitle.setText(context.getString(R.string.no_sync));
                this.trialSyncTitle.setText(context.getString(R.string.no_sync));
            } else {
                this.syncTitle.setText(context.getString(R.string.last_sync, date));
                this.trialSyncTitle.setText(context.getString(R.string.last_sync, date));
            }
        }
    }

    /**
     * Casts the view's context to Activity, so the view must have been inflated with an activity
     * context. The result returns to that activity's onActivityResult with request code 4.
     */
    private void startLoginActivity(View v) {
        Intent intent = new Intent(v.getContext(), LoginActivity.class);
        intent.setAction("sa_action_login");
        ((Activity) v.getContext()).startActivityForResult(intent, 4);
    }

    /**
     * Called for every sync-progress emission, so the sync lines also refresh while no new account
     * state arrives.
     */
    public void onSyncInProgressChanged(Boolean enabled) {
        syncEnabled = enabled;
        updateSyncText();
    }

    /**
     * Uses the plan currently held by the activity's view model. Nothing happens when no plan is
     * set or billing is not ready yet, so such a click is dropped.
     */
    public void onUpgradeYearlyClick(View v) {
        SubscriptionManager subscriptionManager = navViewModel.getSelectedPlan().getValue();
        if (subscriptionManager == null) {
            return;
        }
        if (subscriptionManager.isBillingReady()) {
            subscriptionManager
                    .purchase("yearly");
        }
    }

    /**
     * Same steps as onUpgradeYearlyClick: no plan or unready billing drops the click, otherwise
     * the yearly plan is purchased.
     */
    public void onRenewYearlyClick(View v) {
        SubscriptionManager subscriptionManager = navViewModel.getSelectedPlan().getValue();
        if (subscriptionManager == null) {
            return;
        }
        if (subscriptionManager.isBillingReady()) {
            subscriptionManager
                    .purchase("yearly");
        }
    }

    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroyNavHeaderState() {
        syncManager.release();
    }

    /**
     * On every resume, first removes this owner's observers from the previous stream, then
     * observes the stream the loader returns now. This keeps AccountStateObservers from piling up
     * across repeated resumes.
     */
    @androidx.lifecycle.OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateNavHeaderState(final androidx.lifecycle.LifecycleOwner owner) {
        Timber.d("onResume");
        if (this.syncState != null) {
            syncState.removeObservers(owner);
        }
        syncState = syncManager.getSyncState();
        syncState.observe(owner, new AccountStateObserver(this));
    }
}
