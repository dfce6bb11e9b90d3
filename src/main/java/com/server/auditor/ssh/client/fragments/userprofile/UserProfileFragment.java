/*
 * Drives the signed-in user's account screen: email verification, sync and full reload, AWS and
 * DigitalOcean host import, the subscription section, password change, logout and the two-factor
 * row. onCreateView binds every view and default click handler. onActivityCreated attaches the
 * activity-scoped UserProfileViewModel as presenter, and that presenter later calls the
 * UserProfileContract.View methods (showSubscriptionInfo, showTrialInfo, showFreeAccount,
 * showTeamAccount, showTrialAccount and others) to redraw the subscription section and swap click
 * handlers. Sync state is shared through the storage singleton's sync-in-progress LiveData and the
 * "sync_in_progress" and "last_sync_datetime" preferences. The fragment listens to the sync
 * service only between onResume and onPause.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.AccountLogout;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.billing.PurchaseViewModel;
import com.server.auditor.ssh.client.billing.SubscriptionManager;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorController;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.UserProfile2faLayout;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.ExpiredState;
import com.server.auditor.ssh.client.models.FreeAccount;
import com.server.auditor.ssh.client.models.SubscriptionState;
import com.server.auditor.ssh.client.navigation.TeamSubscriptionExpiredActivity;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.ui.layout.LayoutUtil;
import com.server.auditor.ssh.client.ui.layout.ScrollFragmentWithBg;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.EmailUtils;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;
import com.server.auditor.ssh.client.utils.SnackbarFactory;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.dialogs.ConfirmDialogBuilders;
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

import timber.log.Timber;

/**
 * Acts as the presenter's view, and receives sync service results through onServiceCallback and
 * connection checks through ConnectionListener. Many public on...Click methods take a View so that
 * listener objects holding this fragment can forward clicks to them.
 */
public class UserProfileFragment extends ScrollFragmentWithBg implements ConnectionListener, SyncCallbackResultReceiver, UserProfileContract.View {

    /**
     * Shared by the AWS and DigitalOcean import screens, so onActivityResult treats a result from
     * either one the same way: it shows the returned "message" extra in a snackbar.
     */
    private static final int REQUEST_CODE_CLOUD = 457;
    /**
     * Request code for UnsyncedLogoutActivity. On RESULT_OK its "scrollToTop" extra can reset the
     * scroll view to the top.
     */
    private static final int LOGOUT_REQUEST_CODE = 128;

    /**
     * Threshold for the red progress tint in updateProgressTint: a remaining day count of 3 or
     * fewer is below 4 and turns red, and 4 or more uses the accent colour.
     */
    private static final int LESS_THAN_3_DAYS = 4;

    private View contentView;
    private LinearLayout syncLayout;
    private TextView syncNowView;
    /**
     * Package-private and null until onActivityCreated assigns it. onResume, onServiceCallback and
     * the email and subscription handlers dereference it, so they depend on that assignment having
     * run.
     */
    UserProfileContract presenter;
    /**
     * Holds the theme id read in onCreateView. It only chooses the enabled and disabled text
     * colours below.
     */
    private int accountType;
    /**
     * Colour resource ids, not colour values. setReloadEnabled and setRestoreEnabled resolve them
     * through ContextCompat, and setupActionButtons through getResources().
     */
    private int enabledTextColor;
    private int disabledTextColor;
    private TextView syncTimeView;
    private ProgressDialogHelper progressDialog;
    private UserProfile2faLayout user2faLayout;
    private TwoFactorController twoFactorPresenter;
    private ProgressBar subscriptionProgressBar;
    private TextView monthlyPriceView;
    private TextView yearlyPriceView;
    private LinearLayout monthlyButton;
    private LinearLayout yearlyButton;
    private TextView restoreButton;
    private TextView todayView;
    private TextView reloadButton;
    private TextView sectionTitleView;
    private TextView saveTitleView;
    private TextView teamManageLinkView;
    private TextView accountLinkView;
    private TextView teamManagerInfoView;
    private TextView renewalInfoView;
    /**
     * Activity-scoped view model whose LiveData holds the current SubscriptionManager, or null
     * before billing has loaded. restoreSubscription and showSubscriptionOptions read its value
     * directly.
     */
    private UserProfileActivity.ServiceClientViewModel profileViewModel;
    private ConstraintLayout buySubscriptionLayout;
    private ConstraintLayout managerUserLayout;
    /**
     * Kept from onCreateView so that showValidationErrors can inflate the change-email dialog
     * later.
     */
    private LayoutInflater layoutInflater;
    /**
     * Format whose single %s receives the URL-encoded username in openAccountPage.
     */
    private final String accountUrlFormat = "https://account.service.example/?email=%s";
    /**
     * Read once, when the fragment is constructed. publishSyncInProgress, updateSyncStatus,
     * onSyncDialogClick and checkSyncInProgress all read or write this instance.
     */
    private AppPreferences preferences = TermiusStorage.getInstance().getPreferences();
    /**
     * Set from the return value of redirectIfExpired. Once that call returns true,
     * showTrialAccount stops redirecting for the life of this fragment instance.
     */
    private boolean teamExpiredShown = false;
    /**
     * Sentinel that mapPlanToPeriod returns for unrecognised plans. restoreSubscription compares
     * against it to choose restorePurchase instead of a new purchase.
     */
    private final String legacyPlanId = "old";

    @Override
    public int getTitleResId() {
        return R.string.user_info_title;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);
        // Theme 0 and theme 1 share the disabled colour but differ in the enabled colour. Any
        // other id uses white with a translucent white for disabled.
        accountType = TermiusStorage.getInstance().getThemeId();
        if (accountType == 0) {
            enabledTextColor = R.color.dark_promo_gradient_start;
            disabledTextColor = R.color.primary_light_b66;
        } else if (accountType == 1) {
            enabledTextColor = R.color.white;
            disabledTextColor = R.color.primary_light_b66;
        } else {
            enabledTextColor = R.color.white;
            disabledTextColor = R.color.white_alpha_38;
        }
        // Forces the parent container to fill its parent in both directions. container must be
        // non-null here, because its layout params are read directly.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);
        contentView = layoutInflater.inflate(R.layout.user_info_fragment, container, false);
        this.layoutInflater = layoutInflater;

        // Binding order matters. bindReloadButton and bindSyncViews must set reloadButton and
        // syncLayout before any sync status update reaches updateSyncStatus. bindSubscriptionViews
        // must run before the presenter calls any show... method.
        bindEmailVerification(contentView);
        bindSectionTitles(contentView);
        bindReloadButton(contentView);
        bindSyncTimeAndObserve(contentView);
        bindSyncViews(contentView);
        bindImportAws(contentView);
        bindImportDigitalOcean(contentView);
        bindSubscriptionViews(contentView);
        bindChangePasswordButton(contentView);
        bindLogoutButton(contentView);
        bind2faLayout(contentView);

        LayoutUtil.setFadeInAnimation(contentView);
        // Created after the views are bound. showGuestState, showRestoreDialog, showError and
        // hideProgress all use it, so those callbacks need onCreateView to have finished.
        twoFactorPresenter = new TwoFactorController(getActivity());
        // Wraps the inflated content in the shared scrolling background layout without a top
        // margin, and returns that wrapper, not contentView, as the fragment's view.
        return inflateLayoutWithTopMargin(contentView, R.layout.base_scroll_fragment_with_bg, R.dimen.layout_util_no_top_margin);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view models are scoped to the hosting activity, so the presenter and subscription
        // state outlive a recreated fragment, and attachView points the presenter at this new
        // instance.
        presenter = ViewModelProviders.of(getActivity())
                .get(UserProfileViewModel.class);
        presenter.attachView(this);
        profileViewModel = ViewModelProviders.of(getActivity())
                .get(UserProfileActivity.ServiceClientViewModel.class);
        PurchaseViewModel purchaseViewModel = ViewModelProviders.of(getActivity())
                .get(PurchaseViewModel.class);
        // Seeds the sync-in-progress LiveData from the stored preference, so the observer
        // registered in bindSyncTimeAndObserve starts from the persisted state.
        publishSyncInProgress();
        profileViewModel.getServiceLiveData()
                .observe(this, new LoadedDataObserver(this));
        purchaseViewModel.getPurchaseState()
                .observe(this, new BooleanStatusObserver(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the presenter to reload the account state. The sync listener added next is removed
        // again in onPause, so sync callbacks arrive only while the screen is resumed.
        presenter.onResume();
        App.getInstance()
                .getSyncServiceHelper()
                .addListener(this);
        ConnectionCheckKt.checkConnectionAsync(getActivity(), new BooleanMapperFunction(this));
        // Re-reads authorisation and email verification state, which may have changed while
        // another screen was in front.
        refreshViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Copies the field to a local before checking it. Only the most recent dialog stored by
        // showMessage or onLogoutConfirmed is dismissed.
        ProgressDialogHelper progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        App.getInstance()
                .getSyncServiceHelper()
                .removeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CLOUD) {
            // data is read only on RESULT_OK. The snackbar needs an attached view, so a result
            // that arrives after the view is gone is dropped.
            if (resultCode == Activity.RESULT_OK) {
                String message = data.getStringExtra("message");
                if (getView() != null) {
                    SnackbarFactory.make(getActivity(), getView(), message, 0).show();
                }
            }
        } else if (requestCode == LOGOUT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing extra defaults to false, so the scroll position is kept.
            boolean scrollToTop = data.getBooleanExtra("scrollToTop", false);
            if (scrollToTop) {
                ((ScrollView) contentView.findViewById(R.id.scroll_view)).scrollTo(0, 0);
            }
        }
    }

    @Override
    public void showMessage(String message) {
        // Replaces any previous dialog reference. An older dialog still on screen is no longer
        // reachable from hideProgress or onPause.
        progressDialog = new ProgressDialogHelper(message);
        progressDialog.show(getContext());
    }

    @Override
    public void showGuestState() {
        twoFactorPresenter.setInProgress(true);
    }

    @Override
    public void showRestoreDialog() {
        twoFactorPresenter.showCodeDialog(new UserProfileTwoFactorCallback(UserProfileFragment.this));
    }

    @Override
    public void showEmailChangeDialog() {
        twoFactorPresenter.dismiss();
        showUsernameChangeResult(true);
    }

    @Override
    public void showError(String message) {
        twoFactorPresenter.showError(message);
    }

    @Override
    public void logout() {
        Activity activity = getActivity();
        if (activity != null) {
            // Logout opens the login flow first and then finishes this activity. A null activity
            // means the fragment is detached, and nothing happens.
            AccountLogout.logoutAndOpenLogin(activity);
            activity.finish();
        }
    }

    @Override
    public void showEmailForm() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Timber.d("TermiusTrialExpiredActivity from UserProfileFragment openTrialExpiredScreen from presenter");
            TermiusTrialExpiredActivity.Companion.launch(activity, true, PurchaseAnalytics.ChoosePlanSource.TRIAL_EXPIRED);
        }
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // Lifecycle owner handed to the presenter is the activity, not this fragment, so the
        // presenter's observations follow the activity's lifecycle.
        return getActivity();
    }

    @Override
    public void showLoading() {
        // hideSubscriptionLayout also rebinds the default sync, reload and import click handlers
        // before the spinner starts.
        hideSubscriptionLayout();
        subscriptionProgressBar.setIndeterminate(true);
    }

    @Override
    public void hideProgress() {
        twoFactorPresenter.setInProgress(false);
        progressDialog.dismiss();
    }

    private void bindLogoutButton(View view) {
        TextView logoutButton = view.findViewById(R.id.buttonLogout);
        // SaveClickListener is the handler attached to the logout row.
        logoutButton.setOnClickListener(new SaveClickListener(this));
    }

    @Override
    public void showTrialAccount(ExpiredState expiredState) {
        // Shows a team account built from an ExpiredState. The indeterminate flag set here ends up
        // false, the progress bar and manager layout are hidden, and the owner-email text is shown
        // in their place.
        hideSubscriptionLayout();
        subscriptionProgressBar.setIndeterminate(true);
        todayView.setVisibility(View.GONE);
        restoreButton.setVisibility(View.GONE);
        subscriptionProgressBar.setIndeterminate(false);

        String name = String.format(getString(R.string.team_subscription_name_format), expiredState.getTeamName());
        String manager = expiredState.getOwnerEmail();
        // The owner email fills the format's placeholder to form the manager info text.
        String insufficientManager = String.format(getString(R.string.team_manager_info_format), manager);
        subscriptionProgressBar.setVisibility(View.GONE);
        managerUserLayout.setVisibility(View.GONE);
        teamManagerInfoView.setVisibility(View.VISIBLE);

        // A negative day count redirects at most until the redirect succeeds. teamExpiredShown
        // keeps later presenter calls from redirecting again.
        if (expiredState.getDaysLeft() < 0) {
            FragmentActivity activity = getActivity();
            if (!(activity == null) && !teamExpiredShown) {
                teamExpiredShown = TeamSubscriptionExpiredActivity.redirectIfExpired(activity);
            }
        }

        sectionTitleView.setText(name);
        teamManagerInfoView.setText(insufficientManager);
        refreshViews();

    }

    private void bindSectionTitles(View view) {
        sectionTitleView = view.findViewById(R.id.premium_title);
        saveTitleView = view.findViewById(R.id.save_title);
    }

    private void bindCommonViews() {
        bindSyncViews(contentView);
        syncTimeView = contentView.findViewById(R.id.syncTimeTextView);
        bindReloadButton(contentView);
        bindImportAws(contentView);
        bindImportDigitalOcean(contentView);
    }

    private void bindReloadButton(View view) {
        reloadButton = view.findViewById(R.id.reloadButton);
        // TwoFactorButtonClickListener is the default reload handler, and hideSubscriptionLayout
        // reinstalls it.
        reloadButton.setOnClickListener(new TwoFactorButtonClickListener(this));
    }

    @Override
    public void showSubscriptionInfo(boolean sync, long leftDays, long hoursLeft, int progress) {
        // Starts from the default state: the buy layout is hidden and the default listeners are
        // rebound, so each call overrides what an earlier show... call installed.
        hideSubscriptionLayout();
        subscriptionProgressBar.setVisibility(View.VISIBLE);
        teamManagerInfoView.setVisibility(View.GONE);
        subscriptionProgressBar.setIndeterminate(false);
        todayView.setVisibility(View.VISIBLE);
        restoreButton.setVisibility(View.VISIBLE);
        accountLinkView.setVisibility(View.VISIBLE);
        sectionTitleView.setText(R.string.premium_subscription_section_title);
        // When sync is off, the buy options are shown, the action rows are greyed with alternate
        // handlers, and then sync and reload get PremiumSyncClickListener, which replaces the
        // reload handler that setupActionButtons had just set.
        if (sync) {
            hideSubscriptionLayout();
        } else {
            showSubscriptionOptions();
            setupActionButtons();
            PremiumSyncClickListener listener = new PremiumSyncClickListener(this);
            syncLayout.setEnabled(true);
            syncLayout.setOnClickListener(listener);
            reloadButton.setEnabled(true);
            reloadButton.setOnClickListener(listener);
        }

        // Chooses the label by the remaining time. hoursLeft 0 gives hoursLeft + 1 == 1 and the
        // one-hour string. leftDays 5 overrides it with the days format showing 5. leftDays 0 or 1
        // keeps the hours string, for example 20 hours.
        if (leftDays >= 0) {
            String subscriptionRenewal = getString(R.string.hours_before_renewal, hoursLeft);
            if (hoursLeft + 1 == 1) {
                subscriptionRenewal = getString(R.string.one_hour_before_renewal);
            }

            if (leftDays > 1) {
                subscriptionRenewal = String.format(getString(R.string.days_before_renewal), leftDays);
            }
            // Progress is a percentage, since the maximum is fixed at 100. The tint turns red
            // below LESS_THAN_3_DAYS remaining days.
            subscriptionProgressBar.setMax(100);
            subscriptionProgressBar.setProgress(progress);
            updateProgressTint(leftDays);
            todayView.setText(subscriptionRenewal);
            renewalInfoView.setText(subscriptionRenewal);
        } else {
            todayView.setTextColor(Color.RED);
            todayView.setText(R.string.expired);
            renewalInfoView.setText(R.string.expired);
            subscriptionProgressBar.setIndeterminate(false);
        }
        // Restore is re-enabled here, after restoreSubscription may have left it disabled.
        setRestoreEnabled(true);
        refreshViews();
    }

    @Override
    public void showTrialInfo(boolean sync, long leftDays, long hoursLeft, int progress) {
        // Unlike showSubscriptionInfo, this method does not call hideSubscriptionLayout, so the
        // default handlers are not rebound first, and the buy options are always shown.
        subscriptionProgressBar.setVisibility(View.VISIBLE);
        teamManagerInfoView.setVisibility(View.GONE);
        subscriptionProgressBar.setIndeterminate(false);
        todayView.setVisibility(View.VISIBLE);
        restoreButton.setVisibility(View.VISIBLE);
        accountLinkView.setVisibility(View.VISIBLE);
        sectionTitleView.setText(R.string.premium_trial_section_title);
        showSubscriptionOptions();

        // The expiry label follows the same rules as the renewal label in showSubscriptionInfo:
        // one hour when hoursLeft is 0, days when leftDays > 1, otherwise hours.
        if (leftDays >= 0) {
            String subscriptionExpire = getString(R.string.hours_before_expiry, hoursLeft);
            if (hoursLeft + 1 == 1) {
                subscriptionExpire = getString(R.string.one_hour_before_expiry);
            }

            if (leftDays > 1) {
                subscriptionExpire = String.format(getString(R.string.days_before_expiry), leftDays);
            }
            subscriptionProgressBar.setMax(100);
            subscriptionProgressBar.setProgress(progress);
            updateProgressTint(leftDays);
            todayView.setText(subscriptionExpire);
            renewalInfoView.setText(subscriptionExpire);
        } else {
            todayView.setTextColor(Color.RED);
            todayView.setText(R.string.expired);
            renewalInfoView.setText(R.string.expired);
            subscriptionProgressBar.setIndeterminate(false);
            showSubscriptionOptions();
        }
        setRestoreEnabled(true);
        refreshViews();
        // Handlers are swapped after refreshViews when sync is off.
        // UserProfileSecurityClickListener serves both the sync row and the reload button.
        if (!sync) {
            UserProfileSecurityClickListener listener = new UserProfileSecurityClickListener(this);
            syncLayout.setEnabled(true);
            syncLayout.setOnClickListener(listener);
            reloadButton.setEnabled(true);
            reloadButton.setOnClickListener(listener);
        }
    }

    @Override
    public void showFreeAccount(FreeAccount freeAccount) {
        // Free accounts hide the progress bar and account link, and reset the status text colour
        // to the theme's description colour.
        subscriptionProgressBar.setVisibility(View.GONE);
        teamManagerInfoView.setVisibility(View.GONE);
        subscriptionProgressBar.setIndeterminate(false);
        todayView.setVisibility(View.VISIBLE);
        todayView.setTextColor(ThemeUtils.getThemeAttributeValue(getContext(), R.attr.clickableLayoutDescriptionColor));
        restoreButton.setVisibility(View.GONE);
        accountLinkView.setVisibility(View.GONE);
        sectionTitleView.setText(R.string.premium_student_section_title);
        hideSubscriptionLayout();
        // Zero or more remaining days counts as active. A negative count shows the expired text
        // and brings back restore and the buy options.
        if (freeAccount.getDaysLeft() >= 0) {
            todayView.setText(R.string.student_subscription_active);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(getString(R.string.student_subscription_has_expired))
                    .append(" ");

            // Only the text appended after start is red. If the first part plus its space is 11
            // characters long, the span covers 11 up to the builder's end.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
            // edge.
            int start = builder.length();
            builder.append(getString(R.string.has_expired));
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            todayView.setText(builder);

            subscriptionProgressBar.setIndeterminate(false);
            restoreButton.setVisibility(View.VISIBLE);
            showSubscriptionOptions();
        }
        setRestoreEnabled(true);
        refreshViews();

        // When sync is off, ErrorFormatClickListener is attached to both the sync row and the
        // reload button.
        if (!freeAccount.isSyncEnabled()) {
            View.OnClickListener listener = new ErrorFormatClickListener(this);
            syncLayout.setEnabled(true);
            syncLayout.setOnClickListener(listener);
            reloadButton.setEnabled(true);
            reloadButton.setOnClickListener(listener);
        }
    }

    private void setupActionButtons() {
        final View backup = contentView.findViewById(R.id.syncLinLay);
        // Casts each child of the sync row to TextView, so that layout must contain only TextView
        // children. Every child gets the disabled colour.
        for (int i = 0; i < ((LinearLayout) backup).getChildCount(); i++) {
            TextView textView = (TextView) ((LinearLayout) backup).getChildAt(i);
            textView.setTextColor(getResources().getColor(disabledTextColor));
        }
        // Replaces the default handlers of the sync row, reload, AWS and DigitalOcean rows with
        // alternate listeners. A later hideSubscriptionLayout puts the defaults back.
        backup.setOnClickListener(new DetailsClickListener(this));

        final TextView restore = contentView.findViewById(R.id.reloadButton);
        restore.setEnabled(true);
        restore.setTextColor(getResources().getColor(disabledTextColor));
        restore.setOnClickListener(new DeleteClickListener(this));

        final TextView exportToHost = contentView.findViewById(R.id.importAWSLinLay);
        exportToHost.setTextColor(getResources().getColor(disabledTextColor));
        exportToHost.setOnClickListener(new UserProfileEmailClickListener(this));

        final TextView eksImport = contentView.findViewById(R.id.importDigitalOceanLinLay);
        eksImport.setTextColor(getResources().getColor(disabledTextColor));
        eksImport.setOnClickListener(new EditClickListener(this));
    }

    private void bindSyncViews(View view) {
        syncLayout = view.findViewById(R.id.syncLinLay);
        // The "sync now" label is looked up inside the sync row, not in the whole layout.
        syncNowView = syncLayout.findViewById(R.id.sync_now_view);
        syncLayout.setOnClickListener(new ToggleClickListener(this));
    }

    private void hideSubscriptionLayout() {
        // Hiding the buy layout also calls bindCommonViews, which resets syncLayout, syncNowView,
        // syncTimeView and reloadButton to fresh lookups and reinstalls the default sync, reload
        // and import handlers.
        buySubscriptionLayout.setVisibility(View.GONE);
        bindCommonViews();
    }

    private void bindSyncTimeAndObserve(View view) {
        syncTimeView = view.findViewById(R.id.syncTimeTextView);
        // Observed with this fragment as lifecycle owner. Values are delivered only while the
        // fragment is at least started.
        TermiusStorage.getInstance()
                .getSyncInProgress()
                .observe(this, new DialogVisibilityObserver(this));
    }

    private void publishSyncInProgress() {
        // Defaults to false when the preference was never written. LiveData.setValue must run on
        // the main thread, which holds in onActivityCreated.
        boolean syncInProgress = preferences.getBoolean("sync_in_progress", false);
        TermiusStorage.getInstance()
                .getSyncInProgress()
                .setValue(syncInProgress);
    }

    private void bindEmailVerification(View view) {
        View verifyEmailLayout = view.findViewById(R.id.verifyEmailLayout);
        TextView verifyEmail = view.findViewById(R.id.verifyEmail);
        TextView changeUsername = view.findViewById(R.id.buttonChangeUsername);

        boolean isEmailVerified = TermiusStorage.getInstance().isEmailVerified();
        // A verified address disables the row, so its click listener does not fire. An unverified
        // address keeps it clickable.
        if (isEmailVerified) {
            verifyEmail.setText(R.string.verified);
            verifyEmailLayout.setEnabled(false);
        } else {
            verifyEmail.setText(R.string.not_verified);
            verifyEmailLayout.setEnabled(true);
        }

        // Both rows are rebound on each refreshViews call, replacing the earlier listeners.
        verifyEmailLayout.setOnClickListener(new UserProfileEditClickListener(this));
        changeUsername.setOnClickListener(new RefreshClickListener(this));
    }

    private void openChangePassword() {
        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
    }

    private void bind2faLayout(View view) {
        user2faLayout = view.findViewById(R.id.user_2fa_layout_item);
        user2faLayout.setOnClickListener(new UserProfileTwoFactorClickListener(this));
    }

    private void bindChangePasswordButton(View view) {
        TextView changePassword = view.findViewById(R.id.buttonChangePassword);
        // Unauthorised users get a hidden button and no listener. refreshViews re-runs this check
        // after sign-in state changes.
        if (TermiusStorage.getInstance().isUserAuthorized()) {
            changePassword.setVisibility(View.VISIBLE);
            changePassword.setOnClickListener(new HelpClickListener(this));
        } else {
            changePassword.setVisibility(View.GONE);
        }
    }

    private void bindImportAws(View view) {
        TextView importAWS = view.findViewById(R.id.importAWSLinLay);
        importAWS.setOnClickListener(new UserProfileAvatarClickListener(this));
    }

    private void openAwsImport() {
        Intent intent = new Intent(getContext(), CloudServersActivity.class);
        // The intent action tells CloudServersActivity which provider to import from. The result
        // comes back under REQUEST_CODE_CLOUD.
        intent.setAction("action_aws");
        startActivityForResult(intent, REQUEST_CODE_CLOUD);
    }

    private void bindImportDigitalOcean(View view) {
        TextView importDigitalOcean = view.findViewById(R.id.importDigitalOceanLinLay);
        importDigitalOcean.setOnClickListener(new ProfileButtonClickListener(this));
    }

    private void openDigitalOceanImport() {
        Intent intent = new Intent(getContext(), CloudServersActivity.class);
        intent.setAction("action_do");
        startActivityForResult(intent, REQUEST_CODE_CLOUD);
    }

    private void logoutWithConfirm() {
        // With unsynced data, logout goes through UnsyncedLogoutActivity for a result. Otherwise a
        // confirm dialog is shown.
        boolean unsynced_changes = TermiusStorage.getInstance().hasUnsyncedData();

        if (unsynced_changes) {
            Intent intent = new Intent(getActivity(), UnsyncedLogoutActivity.class);
            intent.putExtra(UnsyncedLogoutActivity.logoutSourceExtra, UnsyncedLogoutActivity.logoutFromAccountScreenValue);
            startActivityForResult(intent, LOGOUT_REQUEST_CODE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            ConfirmDialogBuilders confirmDialogBuilders = new ConfirmDialogBuilders(builder);

            // One listener object serves both dialog buttons, so it must tell them apart by the
            // button id it receives.
            DialogInterface.OnClickListener listener = new CancelDialogClickListener(this);

            builder = confirmDialogBuilders.buildLogoutDialog()
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener);
            AlertDialog logOffDialog = builder.create();
            logOffDialog.show();
        }
    }

    private void startSyncIfNeeded() {
        // Both buttons are disabled before the check. Sync starts only when the LiveData holds an
        // explicit false, so a null value starts nothing and leaves both buttons disabled until
        // updateSyncStatus runs.
        setSyncEnabled(false);
        setReloadEnabled(false);
        LiveData live = TermiusStorage.getInstance().getSyncInProgress();
        if (live.getValue() != null && !(Boolean) live.getValue()) {
            if (TermiusStorage.getInstance().isUserAuthorized()) {
                App.getInstance()
                        .getSyncServiceHelper()
                        .startFullSync();
            } else {
                // Unauthorised users are sent to onboarding instead of syncing.
                OnboardingActivity.start(getActivity(), 105);
            }
        }
    }

    private void reloadWithConfirm() {
        // There are three outcomes: onboarding when signed out, a confirm dialog with a checkbox
        // when identities are not synced, and otherwise a direct reload with reloadAsk false.
        if (!TermiusStorage.getInstance().isUserAuthorized()) {
            OnboardingActivity.start(getActivity(), 105);
        } else if (!SyncServiceHelper.isIdentitySynced()) {
            View dialogView = View.inflate(getContext(), R.layout.reload_dialog_layout, (ViewGroup) null);
            CheckBox checkbox = dialogView.findViewById(R.id.checkbox);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            ConfirmDialogBuilders confirmDialogBuilders = new ConfirmDialogBuilders(builder);

            // The listener keeps the checkbox so that onSyncDialogClick can read its state when a
            // button is pressed.
            DialogInterface.OnClickListener listener = new CheckBoxDialogClickListener(this, checkbox);

            builder = confirmDialogBuilders.buildReloadDialog(dialogView)
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener);
            AlertDialog reloadDialog = builder.create();
            reloadDialog.show();
        } else {
            reloadData(false);
        }
    }

    private void restoreSubscription() {
        // Restore stays disabled when the subscription manager is null. It is re-enabled only
        // through the snackbar path below or a later show... call.
        setRestoreEnabled(false);
        SubscriptionManager subscriptionManager = profileViewModel.getServiceLiveData().getValue();
        if (subscriptionManager != null) {
            String token = subscriptionManager.getPurchaseToken();
            String plan = subscriptionManager.getUsername();
            // The plan id is mapped to a period. For example "annual_v5_99.00" becomes "yearly",
            // which leads to purchase("yearly"), while an unrecognised id becomes legacyPlanId,
            // which leads to restorePurchase.
            String period = mapPlanToPeriod(plan);

            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(plan) && period != null) {
                if (period.equals(legacyPlanId)) {
                    subscriptionManager.restorePurchase();
                } else {
                    subscriptionManager.purchase(period);
                }
            } else {
                // With no token or plan, a "no subscription found" snackbar is shown and restore
                // re-enabled, but only while the view is attached.
                View view = getView();
                if (view != null) {
                    SnackbarFactory.make(getActivity(), view, R.string.no_subscription_found_snackbar, 0).show();
                    setRestoreEnabled(true);
                }
            }
        }
    }

    private void openAccountPage() {
        Intent intent = new Intent("android.intent.action.VIEW");
        // Uri.encode percent-escapes the username, so characters such as '@' or '+' stay inside
        // the query value.
        String url = String.format(accountUrlFormat, Uri.encode(TermiusStorage.getInstance().getUsername()));
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void showSubscriptionOptions() {
        SubscriptionManager subscriptionManager = profileViewModel.getServiceLiveData().getValue();
        if (subscriptionManager != null) {

            // Prices are filled only when the yearly price is known. The monthly price and the
            // savings label derived from both prices are set in the same step.
            if (!TextUtils.isEmpty(subscriptionManager.getSkuPrice("yearly"))) {
                String yearlyPrice = subscriptionManager.getSkuPrice("yearly");
                yearlyPriceView.setText(yearlyPrice);

                String monthlyPrice = subscriptionManager.getSkuPrice("monthly");
                monthlyPriceView.setText(monthlyPrice);
                saveTitleView.setText(subscriptionManager.getSavingsLabel(monthlyPrice, yearlyPrice));
            }
            // The buy layout is visible whenever a manager exists, even if prices are not loaded
            // yet.
            buySubscriptionLayout.setVisibility(View.VISIBLE);

        } else {

            buySubscriptionLayout.setVisibility(View.GONE);
        }

        // Listeners are attached even when the manager is null. They capture the manager as it is
        // now, so a later manager is picked up only when this method runs again.
        monthlyButton.setOnClickListener(new UserProfileFirstActionListener(this, subscriptionManager));
        yearlyButton.setOnClickListener(new UserProfileSecondActionListener(this, subscriptionManager));
    }

    private void updateProgressTint(long leftDays) {
        int erroColor = ContextCompat.getColor(subscriptionProgressBar.getContext(), R.color.termius_red_accent);
        int color = ContextCompat.getColor(subscriptionProgressBar.getContext(), R.color.accent);
        // Theme 0 uses the accent colour, and every other theme uses the alternate accent.
        if (TermiusStorage.getInstance().getThemeId() != 0) {
            color = ContextCompat.getColor(subscriptionProgressBar.getContext(), R.color.alt_accent);
        }
        if (leftDays < LESS_THAN_3_DAYS) {
            // Lollipop and later tint the progress layer through a tint list. Older versions apply
            // a colour filter to the progress drawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                subscriptionProgressBar.setProgressTintList(ColorStateList.valueOf(erroColor));
            } else {
                subscriptionProgressBar.getProgressDrawable()
                        .setColorFilter(erroColor, PorterDuff.Mode.SRC_IN);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                subscriptionProgressBar.setProgressTintList(ColorStateList.valueOf(color));
            } else {
                subscriptionProgressBar.getProgressDrawable()
                        .setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Has the signature of DialogInterface.OnClickListener.onClick. It asks the sync service to
     * send a verification email and then closes the dialog.
     */
    static void requestEmailVerification(DialogInterface dialog, int which) {
        App.getInstance()
                .getSyncServiceHelper()
                .requestVerifyEmail();
        dialog.dismiss();
    }

    /**
     * Static entry point that passes a sync-in-progress value to updateSyncStatus on the given
     * fragment.
     */
    public static void forwardSyncStatus(UserProfileFragment fragment, Boolean syncActive) {
        fragment.updateSyncStatus(syncActive);
    }

    private boolean isEmailValid(TextFieldValidator emailValidator) {
        // Attaches the incorrect-format error when NonEmptyStringPredicate rejects the field.
        return emailValidator.validateResource(R.string.error_incorrect_format, NonEmptyStringPredicate.INSTANCE);
    }

    static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private boolean isPasswordFilled(TextFieldValidator passwordValidator) {
        // Attaches the empty-password error when UserProfileEmailValidator.instance rejects the
        // field.
        return passwordValidator.validateResource(R.string.error_empty_password, UserProfileEmailValidator.instance);
    }

    private void updateSyncStatus(Boolean syncInProgress) {
        // An empty string stands for "never synced".
        String lastSyncDateTime = preferences.getString("last_sync_datetime", "");
        // Both buttons start disabled. They are re-enabled only when no sync is running and a last
        // sync time exists, so a user who never synced sees the "no sync" text with both buttons
        // off.
        setReloadEnabled(false);
        setSyncEnabled(false);
        // A null value counts as "not in progress".
        if (syncInProgress == null || !syncInProgress) {
            if (TextUtils.isEmpty(lastSyncDateTime)) {
                syncTimeView.setText(R.string.no_sync);
            } else {
                syncTimeView.setText(String.format(getString(R.string.last_sync), DateTimeUtils.formatLastSyncTime(lastSyncDateTime)));
                setReloadEnabled(true);
                setSyncEnabled(true);
            }
        } else {
            syncTimeView.setText(R.string.sync_in_prog);
        }
    }

    static boolean isEmailFormatValid(String value) {
        // Empty or null input is rejected before the email check runs.
        return !TextUtils.isEmpty(value) && EmailUtils.isValidEmail(value);
    }

    static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    private String mapPlanToPeriod(String plan) {
        String resultPeriod;
        switch (plan) {
            case "annual_v5_99.00":
            case "termius_annual_59.88":
                resultPeriod = "yearly";
                break;
            case "monthly_v5_9.99":
                resultPeriod = "monthly";
                break;
            default:
                // other plans are restored as legacy purchases
                resultPeriod = legacyPlanId;
                break;
        }

        return resultPeriod;
    }

    private void reloadData(boolean reloadAsk) {
        App.getInstance()
                .getSyncServiceHelper()
                .reloadAllData(reloadAsk);
    }

    /**
     * getContext must be non-null, so this may only run while the fragment is attached.
     */
    private void setReloadEnabled(boolean flag) {
        reloadButton.setEnabled(flag);
        if (flag) {
            reloadButton.setTextColor(ContextCompat.getColor(getContext(), enabledTextColor));
        } else {
            reloadButton.setTextColor(ContextCompat.getColor(getContext(), disabledTextColor));
        }
    }

    private void setRestoreEnabled(boolean flag) {
        restoreButton.setEnabled(flag);
        if (flag) {
            restoreButton.setTextColor(ContextCompat.getColor(getContext(), enabledTextColor));
        } else {
            restoreButton.setTextColor(ContextCompat.getColor(getContext(), disabledTextColor));
        }
    }

    private void setSyncEnabled(boolean flag) {
        syncLayout.setEnabled(flag);
        // syncNowView may be absent, in which case only the enabled flag changes.
        if (syncNowView != null) {

            if (flag) {
                syncNowView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            } else {
                syncNowView.setTextColor(ContextCompat.getColor(getContext(), R.color.flat_disabled_text));
            }
        }
    }

    static void enableView(View view) {
        view.setEnabled(true);
    }

    public void refreshViews() {
        // The 2FA row exists only after onCreateView. The other rows are rebound only while a view
        // exists, and email verification also needs the fragment to be added.
        if (user2faLayout != null) {
            user2faLayout.refresh();
        }

        if (getView() != null) {
            bindChangePasswordButton(getView());
            if (isAdded()) {
                bindEmailVerification(getView());
            }
        }
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle resultData) {
        // Forwards sync service results to the presenter. The listener is registered in onResume,
        // after onActivityCreated has set the presenter.
        presenter.onServiceCallback(resultCode, resultData);
    }

    public void onSyncClick(View view) {
        // The sync row and the "sync now" label behave the same way.
        startSyncIfNeeded();
    }

    public void onSyncNowClick(View view) {
        startSyncIfNeeded();
    }

    public void onMonthlyClick(SubscriptionManager subscriptionManager, View v) {
        // Nothing happens until billing is ready. Without a token, monthly is bought only if its
        // price is known. With a token, a "purchased already" snackbar is shown instead.
        if (subscriptionManager != null && subscriptionManager.isBillingReady()) {
            if ((TextUtils.isEmpty(subscriptionManager.getPurchaseToken())) && !TextUtils.isEmpty(subscriptionManager.getSkuPrice("monthly"))) {
                subscriptionManager.purchase("monthly");
            } else if (!TextUtils.isEmpty(subscriptionManager.getPurchaseToken())) {
                SnackbarFactory.make(getActivity(), contentView, R.string.subscription_purchased_already, 0).show();
            }
        }
    }

    public void onYearlyClick(SubscriptionManager subscriptionManager, View v) {
        // Purchases yearly only when billing is ready, no token exists and the yearly price is
        // known. An existing token shows the "purchased already" snackbar.
        if (subscriptionManager != null && subscriptionManager.isBillingReady()
                && TextUtils.isEmpty(subscriptionManager.getPurchaseToken())
                && !TextUtils.isEmpty(subscriptionManager.getSkuPrice("yearly"))) {

            subscriptionManager.purchase("yearly");
        } else if (!TextUtils.isEmpty(subscriptionManager.getPurchaseToken())) {

            SnackbarFactory.make(getActivity(), contentView, R.string.subscription_purchased_already, 0).show();
        }
    }

    public void validateAndChangeEmail(
            TextFieldValidator emailValidator,
            TextFieldValidator passwordValidator,
            MaterialEditText email,
            MaterialEditText password,
            AlertDialog alertDialog,
            View view
    ) {
        // The && short-circuits, so the password validator runs only after the email passes, and
        // an invalid email shows only the email error.
        if (isEmailValid(emailValidator) && isPasswordFilled(passwordValidator)) {
            Editable emailEditable = email.getText();
            Editable passwordEditable = password.getText();
            // The dialog is dismissed only after changeEmail is called. If either field's text is
            // null, it stays open.
            if (!(emailEditable == null || passwordEditable == null)) {
                this.presenter.changeEmail(emailEditable.toString(), passwordEditable.toString());
                alertDialog.dismiss();
            }
        }
    }

    @Override
    public void showValidationErrors(String email, String emailError, String passwordError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Builds a new dialog on each call from the inflater kept in onCreateView.
        LinearLayout dialogLayout = (LinearLayout) layoutInflater.inflate(R.layout.change_email_dialog, null);
        MaterialEditText emailEditText = dialogLayout.findViewById(R.id.emailEditTextDialog);
        MaterialEditText passwordEditText = dialogLayout.findViewById(R.id.passwordEditTextDialog);
        // An email error refills the address, selects it and shows the error. Otherwise the
        // address is refilled and focused only when a stored username exists.
        if (!TextUtils.isEmpty(emailError)) {
            emailEditText.setText(email);
            emailEditText.selectAll();
            emailEditText.setError(emailError);
        } else if (TermiusStorage.getInstance().getUsername() != null) {
            emailEditText.setText(email);
            emailEditText.requestFocus();
            emailEditText.selectAll();
        }
        if (!TextUtils.isEmpty(passwordError)) {
            passwordEditText.setError(passwordError);
        }
        TextView description = dialogLayout.findViewById(R.id.description);
        description.setText(R.string.change_username_messsage);
        description.setVisibility(View.VISIBLE);
        emailEditText.setHint(R.string.change_user_dialog_text_hint);
        TextFieldValidator emailValidator = new TextFieldValidator(emailEditText);
        TextFieldValidator passwordValidator = new TextFieldValidator(passwordEditText);
        AlertDialog alertDialog = builder.setTitle(R.string.change_user_dialog_title)
                .setView(dialogLayout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Asks for the soft keyboard to be shown when the dialog opens. Some dialogs have no
        // window, hence the check.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        alertDialog.show();
        // set after show() so that a failed validation keeps the dialog open
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new UserProfileChangeEmailClickListener(this, emailValidator, passwordValidator,
                emailEditText, passwordEditText, alertDialog));
    }

    public void showUsernameChangeResult(boolean b) {
        // true shows the success toast and false the failure toast. Both use Toast.LENGTH_LONG.
        if (b) {
            Toast.makeText(getActivity(), getString(R.string.username_change_succes), Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.username_change_fail), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void onAccountClick(View v) {
        openAccountPage();
    }

    /** The two-factor row: the account's web page, where two-factor sign-in is set up. */
    public void onTwoFactorClick(View v) {
        openAccountPage();
    }

    public void onAwsClick(View v) {
        // Signed-out users go to onboarding instead of the import screen.
        if (TermiusStorage.getInstance().isUserAuthorized()) {
            openAwsImport();
        } else {
            OnboardingActivity.start(getActivity(), 108);
        }
    }

    public void onDoClick(View v) {
        if (TermiusStorage.getInstance().isUserAuthorized()) {
            openDigitalOceanImport();
        } else {
            OnboardingActivity.start(getActivity(), 114);
        }
    }

    public void onReloadClick(View v) {
        // Both buttons are disabled first. Unlike startSyncIfNeeded, a null sync state counts as
        // idle here, so the reload path still runs.
        setReloadEnabled(false);
        setSyncEnabled(false);
        LiveData live = TermiusStorage.getInstance().getSyncInProgress();
        if (live.getValue() == null || !(Boolean) live.getValue()) {
            reloadWithConfirm();
        }
    }

    public void onRestoreClick(View v) {
        restoreSubscription();
    }

    public void onManageAccountClick(View v) {
        openAccountPage();
    }

    @Override
    public void showTeamAccount(SubscriptionState subscriptionState) {
        // Hides the buy layout and rebinds the defaults, then shows the progress bar and manager
        // layout and hides the manager info text.
        hideSubscriptionLayout();
        subscriptionProgressBar.setIndeterminate(true);
        todayView.setVisibility(View.GONE);
        restoreButton.setVisibility(View.GONE);
        subscriptionProgressBar.setIndeterminate(false);

        String name = String.format(getString(R.string.team_subscription_name_format), subscriptionState.getTeamName());
        subscriptionProgressBar.setVisibility(View.VISIBLE);
        managerUserLayout.setVisibility(View.VISIBLE);
        teamManagerInfoView.setVisibility(View.GONE);

        sectionTitleView.setText(name);
        if (subscriptionState.getDaysLeft() >= 0) {

            // Despite its name, lLeftDays holds hoursLeft + 1. It equals 1 exactly when zero hours
            // remain, which selects the one-hour string.
            long lLeftDays = subscriptionState.getHoursLeft() + 1L;
            String subscriptionExpire = getString(R.string.hours_before_expiry, subscriptionState.getHoursLeft());
            if (lLeftDays == 1) {
                subscriptionExpire = getString(R.string.one_hour_before_expiry);
            }

            // More than one remaining day replaces the hours text with the day count. The tint
            // then follows the day count in updateProgressTint.
            if (subscriptionState.getDaysLeft() > 1) {
                subscriptionExpire = String.format(getString(R.string.days_before_expiry), subscriptionState.getDaysLeft());
            }
            subscriptionProgressBar.setMax(100);
            subscriptionProgressBar.setProgress(subscriptionState.getProgress());
            updateProgressTint(subscriptionState.getDaysLeft());
            todayView.setText(subscriptionExpire);
            renewalInfoView.setText(subscriptionExpire);

        } else {

            todayView.setTextColor(Color.RED);
            todayView.setText(R.string.expired);
            renewalInfoView.setText(R.string.expired);
            subscriptionProgressBar.setIndeterminate(false);
            showSubscriptionOptions();
        }
        refreshViews();
        // When team sync is off, TeamSyncClickListener is attached to both the sync row and the
        // reload button.
        if (!subscriptionState.isSyncEnabled()) {
            View.OnClickListener listener = new TeamSyncClickListener(this);
            syncLayout.setEnabled(true);
            syncLayout.setOnClickListener(listener);
            reloadButton.setEnabled(true);
            reloadButton.setOnClickListener(listener);
        }

    }

    public void onSignInClick(View v) {
        OnboardingActivity.start(getActivity(), 105);
    }

    public void onSignInAltClick(View v) {
        OnboardingActivity.start(getActivity(), 105);
    }

    public void onSignUpClick(View v) {
        OnboardingActivity.start(getActivity(), 108);
    }

    public void onRegisterClick(View v) {
        OnboardingActivity.start(getActivity(), 108);
    }

    public void onChangePasswordClick(View v) {
        openChangePassword();
    }

    public void onLogoutClick(View v) {
        logoutWithConfirm();
    }

    public void onSignInFromTeamClick(View view) {
        OnboardingActivity.start(getActivity(), 105);
    }

    public void onSignInFromTrialClick(View view) {
        OnboardingActivity.start(getActivity(), 105);
    }

    public void onSignInFromExpiredClick(View view) {
        OnboardingActivity.start(getActivity(), 105);
    }

    public void onSignInFromFreeClick(View view) {
        OnboardingActivity.start(getActivity(), 105);
    }

    public void onVerifyEmailClick(final View argument) {
        // The row is disabled at once, to block repeat requests. The runnable gets the same view
        // and runs 10,000 ms later on the thread that created the Handler.
        argument.setEnabled(false);
        new Handler().postDelayed(new ScrollToViewRunnable(argument), 10000);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both buttons use shared singleton listeners.
        builder.setTitle(R.string.email_verification)
                .setMessage(R.string.send_email_dialog_message)
                .setPositiveButton(R.string.yes, DialogPositiveClickListener.INSTANCE)
                .setNegativeButton(R.string.no, UserProfileDialogClickListener.instance);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void onSubscriptionChanged(SubscriptionManager subscriptionManager) {
        // The argument is ignored. Any manager change makes the presenter reload, as in onResume.
        presenter.onResume();
    }

    public void onPurchaseStateChanged(Boolean purchased) {
        // Only an explicit true hides the buy layout. false or null leaves it as it is.
        if (purchased != null && purchased) {
            hideSubscriptionLayout();
        }
    }

    public void bindSubscriptionViews(View view) {
        teamManagerInfoView = view.findViewById(R.id.manager_of_team_info);
        teamManageLinkView = view.findViewById(R.id.team_subscription_manage_link);
        renewalInfoView = view.findViewById(R.id.team_subscription_renewal_info_title);
        managerUserLayout = view.findViewById(R.id.manager_user_layout);
        buySubscriptionLayout = view.findViewById(R.id.buy_subscription_layout);
        monthlyButton = view.findViewById(R.id.monthly_subscription_button);
        yearlyButton = view.findViewById(R.id.yearly_subscription_button);
        monthlyPriceView = view.findViewById(R.id.monthly_price_value_title);
        yearlyPriceView = view.findViewById(R.id.yearly_price_value_title);
        restoreButton = view.findViewById(R.id.restore_subscription);
        subscriptionProgressBar = view.findViewById(R.id.progressBarSubscript);
        todayView = view.findViewById(R.id.textViewToday);
        accountLinkView = view.findViewById(R.id.link_to_account);
        // Every view read by the show... methods is looked up here, so this must run before the
        // presenter calls any of them.
        restoreButton.setOnClickListener(new RestoreClickListener(this));
        teamManageLinkView.setOnClickListener(new UserProfileMenuClickListener(this));
        accountLinkView.setOnClickListener(new AccountLinkClickListener(this));
    }

    public void onLogoutConfirmed(DialogInterface dialog, int id) {
        // Only the positive button starts logout and shows the progress dialog kept in
        // progressDialog. Either button then cancels and dismisses the dialog.
        if (id == DialogInterface.BUTTON_POSITIVE) {
            App.getInstance()
                    .getSyncServiceHelper()
                    .startExperimentalLogout();
            progressDialog = new ProgressDialogHelper(getResources().getString(R.string.progressdialog_logout));
            progressDialog.show(getActivity());
        }
        dialog.cancel();
        dialog.dismiss();
    }

    public void showSubscriptionUnavailable() {
        // Shows the subscription-restored message text in a snackbar anchored to the content view.
        // getActivity must be non-null here.
        SnackbarFactory.make(getActivity(), contentView, getActivity().getString(R.string.subscription_restored_message), 0).show();
    }

    public void onSyncDialogClick(CheckBox checkbox, DialogInterface dialog, int id) {
        if (id == DialogInterface.BUTTON_POSITIVE) {
            // A checked box stores the keys-and-passwords sync preference, pushes the current
            // settings to the sync service and marks the settings table as update-failed before
            // the reload.
            if (checkbox.isChecked()) {
                preferences.edit()
                        .putBoolean("use_sync_keys_and_passwords", true)
                        .apply();
                SASettings settings = new SASettings(getContext());
                App.getInstance()
                        .getSyncServiceHelper()
                        .putSettings(settings);
                App.getInstance()
                        .getSettingsDbAdapter()
                        .markTableAsUpdateFailed();
            }
            // The checkbox state also becomes reloadAsk for reloadAllData.
            reloadData(checkbox.isChecked());
        }
        dialog.cancel();
        dialog.dismiss();
    }

    public kotlin.Unit checkSyncInProgress(Boolean b) {
        // Requests the user profile only when the incoming flag is true and the stored preference
        // says no sync is running.
        if (b && !preferences.getBoolean("sync_in_progress", false)) {
            App.getInstance()
                    .getSyncServiceHelper()
                    .getUserProfile();
        }
        // The declared return type is kotlin.Unit, but null is returned.
        return null;
    }
}
