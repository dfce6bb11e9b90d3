/*
 * Registration screen built on BaseLoginFragment, reusing its login layout with a password
 * strength bar, a create-account button and an already-have-account link. Submitting starts an
 * asynchronous connectivity check. On a connected result, onInternetChecked collects the input,
 * shows the progress dialog, validates, and asks the sync service to check the email.
 * handleServiceAction receives each service reply. A positive username check sends a plain or
 * trial registration. A plain registration success clears the stored purchase data and logs in. A
 * trial success returns email and password to the activity with result 2. Password strength is
 * scored by zxcvbn off the main thread through PasswordStrengthViewModel.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nulabinc.zxcvbn.Zxcvbn;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.billing.BillingConstants;
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.user.AmplitudeSession;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.EmailUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.widget.PasswordStrengthBar;

import kotlin.Unit;
import timber.log.Timber;

public class RegistrationFragment extends BaseLoginFragment {

    /**
     * A ViewModel, so it outlives configuration changes. The password text watcher feeds
     * setPassword, and the strength bar observes getStrength.
     */
    public static class PasswordStrengthViewModel extends ViewModel {

        private MutableLiveData<String> input = new MutableLiveData<>();
        private LiveData<Integer> strength;

        {
            // Each input value is passed to StringMapperFunction.INSTANCE, and strength follows
            // the LiveData it returns. switchMap drops the previous source when the input changes,
            // so a late score for an older password no longer reaches observers.
            strength = Transformations.switchMap(input, StringMapperFunction.INSTANCE);

            // Seeding input means it already has a value when strength is first observed, so the
            // mapping runs before any typing.
            input.setValue("");
        }

        /**
         * Posts the zxcvbn score with postValue, which may be called from the worker thread. Any
         * exception is only logged, so result gets no value and the bar keeps its previous
         * strength.
         */
        static void measureStrength(String password, MutableLiveData<Integer> result) {
            try {
                result.postValue(Integer.valueOf(new Zxcvbn().measure(password).getScore()));
            } catch (NumberFormatException e) {
                Timber.e(e);
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // Scores the password on a background thread and delivers the result through the returned LiveData.
        static LiveData<Integer> computeStrength(String password) {
            // The LiveData is returned before the thread runs, so it starts empty. Each call
            // starts a new thread rather than reusing one.
            MutableLiveData<Integer> result = new MutableLiveData<>();
            DeferredPostRunnable task = new DeferredPostRunnable(password, result);
            new Thread(task).start();
            return result;
        }

        public void setPassword(String password) {
            // setValue must run on the main thread; onTextChanged, which calls it, runs there.
            input.setValue(password);
        }

        public LiveData<Integer> getStrength() {
            return strength;
        }
    }

    /**
     * Default used when no future_type argument is given. onViewCreated overwrites it from the
     * arguments, and 117 selects the premium product in sendRegistration.
     */
    private int futureType = 109;

    PasswordStrengthViewModel passwordStrengthViewModel;
    private CheckBox syncKeyPasswordCheckBox;

    public RegistrationFragment() {
        // Required empty public constructor
    }

    /**
     * A null strength is skipped, leaving the bar as it was.
     */
    static void updateStrengthBar(PasswordStrengthBar bar, Integer strength) {
        if (strength != null) {
            bar.setStrength(strength);
        }
    }

    /**
     * Cancels the dialog whichever button index is passed.
     */
    static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the strength state survives rotation along with the
        // fragment.
        passwordStrengthViewModel = ViewModelProviders.of(this).get(PasswordStrengthViewModel.class);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        syncKeyPasswordCheckBox = (CheckBox) rootView.findViewById(R.id.checkBoxSyncSshKeyPassword);
        // The checkbox is hidden, yet validateAndCheckUserName still saves its checked state to
        // settings, so the saved value is whatever state the layout gives it.
        syncKeyPasswordCheckBox.setVisibility(View.GONE);

        rootView.findViewById(R.id.buttonForgotPassword).setVisibility(View.GONE);
        // passwordField comes from BaseLoginFragment and is already bound, because super.bindViews
        // ran first.
        passwordField.setFloatingLabelText(getString(R.string.set_password_hint));

        setupPasswordStrength(rootView);
        setupAlreadyHaveAccount(rootView);
        setupCreateAccountButton(rootView);
    }

    private void setupAlreadyHaveAccount(View view) {
        Button alreadyHaveAnAccount = (Button) view.findViewById(R.id.alreadyHaveAnAccount);
        view.findViewById(R.id.alreadyHaveAnAccountLayout).setVisibility(View.VISIBLE);
        alreadyHaveAnAccount.setOnClickListener(new FirstButtonClickListener(this));
    }

    private void setupPasswordStrength(View rootView) {
        PasswordStrengthBar mPasswordStrengthBar;
        mPasswordStrengthBar = (PasswordStrengthBar) rootView.findViewById(R.id.password_strength_bar);
        mPasswordStrengthBar.setVisibility(View.VISIBLE);
        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so a recreated view does not stack up duplicate observers.
        passwordStrengthViewModel.getStrength().observe(getViewLifecycleOwner(), new StrengthBarObserver(mPasswordStrengthBar));

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change sets a new input and starts a fresh scoring thread; only the
                // latest password's score reaches the bar.
                passwordStrengthViewModel.setPassword(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static RegistrationFragment newInstance(boolean isTrial, Integer futureType) {
        Bundle arguments = new Bundle();
        RegistrationFragment fragment = new RegistrationFragment();
        arguments.putBoolean("is_trial", isTrial);
        // The key is left out when futureType is null, so the getInt default of 109 applies later.
        if (futureType != null)
            arguments.putInt("future_type", futureType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no future_type key, the value is set back to 109.
            futureType = arguments.getInt("future_type", 109);
        }
    }

    private void setupCreateAccountButton(View rootView) {
        Button createAccount = (Button) rootView.findViewById(R.id.login_button);
        createAccount.setText(R.string.create_account);
        createAccount.setOnClickListener(new SecondButtonClickListener(this));
    }

    @Override
    protected void handleServiceAction(String action, int resultCode, final Bundle resultBundle) {
        // Called for every action before the switch, whatever the result code.
        connectGoogleApi();

        switch (action) {
            case "action_check_username":
                if (resultCode == 200) {
                    // A true bundle_result lets registration go ahead. False is reported as the
                    // email already being used, and the existing-account dialog is offered.
                    boolean isRegistered = resultBundle.getBoolean("bundle_result", false);
                    if (isRegistered) {
                        sendRegistration();
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showErrorResource(R.string.this_email_already_used);

                        buildDialog();
                    }
                } else {
                    // Example: a failed check with no bundle_result_message shows the
                    // incorrect-format string.
                    String message = resultBundle.getString("bundle_result_message", getString(R.string.error_incorrect_format));
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showLoginError(message);
                }
                break;
            case "action_registration":
                if (resultCode == 201) {
                    // The stored purchase token and SKU are cleared here only after a 201, so a
                    // failed attempt keeps them for the next sendRegistration.
                    appSettings.edit().remove("sa_pro_purchase_tooken").apply();
                    appSettings.edit().remove("sa_pro_subscription_sku").apply();
                    loginExperimental();
                } else {
                    showErrorMessage(resultBundle);
                }
                break;
            case "action_login":
                if (resultCode == 200 || resultCode == 201) {
                    showLoginResult(resultBundle);
                } else {
                    showWrongPasswordError();
                }
                break;
            case "action_registration_for_trial":
                if (resultCode == 201) {
                    // futureType, taken from the arguments or the 109 default, picks the trial
                    // type reported to analytics.
                    AnalyticsTracker.getInstance().trackTrialRegistration(viewModel.getEmail(),
                            AnalyticsTracker.getInstance().getTrialType(futureType));
                    // The activity's own launching intent is reused as the result data, so its
                    // existing extras travel back with the email and password. SyncActivity reads
                    // these two extras when it gets result 2.
                    Intent succesIntent = getActivity().getIntent();
                    succesIntent.putExtra(TrialLoginActivity.EXTRA_EMAIL, viewModel.getEmail());
                    succesIntent.putExtra(TrialLoginActivity.EXTRA_PASSWORD, password);
                    getActivity().setResult(2, succesIntent);
                    TermiusStorage.getInstance().markTrialRegistered();
                    getActivity().finish();
                } else {
                    if (resultCode == 490) {
                        String errorBody = resultBundle.getString("bundle_error_body");
                        Gson gson = new Gson();
                        MinimalVersionErrorModel model = null;
                        try {
                            // Gson returns null for a null body, and a malformed body throws
                            // JsonSyntaxException, which is logged. Both leave model null and show
                            // the generic connection error.
                            model = gson.fromJson(errorBody, MinimalVersionErrorModel.class);
                        } catch (JsonSyntaxException e) {
                            Timber.e(e);
                        }
                        if (model == null) {
                            showErrorResource(R.string.connection_error);
                        } else {
                            // The model's toString text is shown both as the login error and as
                            // the password field's error.
                            showLoginError(model.toString());
                            passwordField.setHideUnderline(false);
                            passwordField.setError(model.toString());
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        showErrorMessage(resultBundle);
                    }
                }
                break;
        }
    }

    private void showWrongPasswordError() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showErrorResource(R.string.error_wrong_login_password);
        passwordField.setHideUnderline(false);
        passwordField.setError(getString(R.string.error_wrong_login_password));
    }

    private void showLoginResult(Bundle resultBundle) {
        generateKeysAndLogin(new KeyStoredListenerD(this),
            resultBundle);
    }

    private void sendRegistration() {
        String purchaseToken = appSettings.getString("sa_pro_purchase_tooken", "");
        // The token defaults to empty, but the SKU defaults to the monthly constant, so a user
        // with no stored purchase still sends that SKU.
        String subscriptionSku = appSettings.getString("sa_pro_subscription_sku", BillingConstants.SA_PRO_SUBSCRIPTION_SKU_MONTHLY);
        String packageName = getActivity().getPackageName();
        Long userId = AnalyticsTracker.getInstance().getUserId();
        String sessionId = AnalyticsTracker.getInstance().getSessionId();
        AmplitudeSession session = null;
        // A session is attached only when both analytics ids exist; otherwise the user is
        // registered with a null session.
        if (userId != null && sessionId != null) {
            session = new AmplitudeSession(AnalyticsTracker.getInstance().getUserId(),
                    AnalyticsTracker.getInstance().getSessionId(),
                    null
            );
        }
        // The encrypted password fills both password slots of User.
        User user = new User(
                viewModel.getEmail(),
                encryptedPassword,
                encryptedPassword,
                session,
                getStoreName(),
                purchaseToken,
                subscriptionSku,
                "",
                packageName
        );
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            // Missing arguments, or is_trial set to false, fall through to the plain registration
            // below.
            boolean isTrial = arguments.getBoolean("is_trial", false);
            if (isTrial) {
                boolean premiumProduct = false;
                // Example: futureType 117 sends premiumProduct true, while the default 109 sends
                // false.
                if (futureType == 117)
                    premiumProduct = true;
                App.getInstance().getSyncServiceHelper().registrationForTrial(user, premiumProduct);
                return;
            }
        }
        App.getInstance().getSyncServiceHelper().registration(user);

    }

    private void buildDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.existing_account);
        dialogBuilder.setMessage(R.string.existing_account_dialog_text);
        // The negative label is upper-cased here, while the positive label keeps its resource
        // text.
        dialogBuilder.setPositiveButton(getResources().getText(R.string.ok), new DialogClickListenerD(this));
        dialogBuilder.setNegativeButton(getResources().getText(R.string.cancel).toString().toUpperCase(),
            DialogCancelSingleton.INSTANCE);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogShowListener(this, dialog));

        dialog.show();
    }

    /**
     * dialog.getButton returns null until the dialog is shown, so call this only after showing it.
     * The dialogInterface argument is not used.
     */
    public void styleDialogButtons(AlertDialog dialog, DialogInterface dialogInterface) {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.accent));
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.black_alpha_54));
    }

    public void onDialogConfirmed(DialogInterface dialog, int which) {
        // The login field's current text becomes the event's email. LoginActivity handles the
        // event by replacing this screen with a login screen prefilled with that email.
        EventBus.getInstance().post(new RegistrationFailedEvent(
            loginField.getText().toString()));
    }

    private void showErrorMessage(Bundle resultBundle) {
        // Same fallback as the failed username check: without bundle_result_message, the
        // incorrect-format text is shown.
        String message = resultBundle.getString("bundle_result_message", getString(R.string.error_incorrect_format));
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showLoginError(message);
    }

    public void setupEditorActionListener() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // isAdded guards the getActivity calls, since the fragment may already be detached; the
        // progress dialog is dismissed either way.
        if (isAdded()) {
            SASettings settings = new SASettings(getActivity());
            syncServiceHelper.putSettingsFirstly(settings);
            // Result 1, with the activity's own intent as data, is what SyncActivity treats as its
            // cue to finish.
            getActivity().setResult(1, getActivity().getIntent());
            getActivity().finish();
        }
    }

    @Override
    protected void onSubmit() {
        ConnectionCheckKt.checkConnectionAsync(getActivity(), new BooleanFunctionD(this));
    }

    public void initDependencies() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.setAction("sa_action_login");
        intent.putExtra("is_need_update_subscription", true);
        // FLAG_ACTIVITY_FORWARD_RESULT sends LoginActivity's eventual result to whatever started
        // this fragment's activity, not to that activity itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }

    public void onAlreadyHaveAccountClicked(View view) {
        // Posting defers the runnable to a later main-thread message, so finish() below is
        // requested before it runs.
        new Handler().post(new InitRunnable(this));
        getActivity().finish();
    }

    public void onCreateAccountClicked(View view) {
        onSubmit();
    }

    @Override
    protected void onFragmentReady() {
    }

    /**
     * With no connection, only a toast is shown. Otherwise the progress dialog is shown, if not
     * already visible, before validation, whose failure paths dismiss it. Returns null as the
     * Kotlin Unit result.
     */
    public Unit onInternetChecked(Boolean isConnected) {
        if (!isConnected) {
            showToast(R.string.toast_internet_available);
        } else {
            collectInput();
            if (!progressDialog.isShowing()) {
                progressDialog.show(getContext());
            }
            validateAndCheckUserName();
        }

        return null;
    }

    private void validateAndCheckUserName() {
        // The email format is checked first, then the password for emptiness. Only when both pass
        // is the checkbox state saved and the username check sent; its reply arrives in
        // handleServiceAction.
        if (EmailUtils.isValidEmail(viewModel.getEmail())) {
            if (TextUtils.isEmpty(password)) {
                progressDialog.dismiss();
                passwordField.setError(getString(R.string.error_empty_password));
            } else {
                appSettings.edit()
                        .putBoolean(getString(R.string.settings_key_sync_identities), syncKeyPasswordCheckBox.isChecked())
                        .apply();
                App.getInstance().getSyncServiceHelper().checkUserName(viewModel.getEmail());
            }
        } else {
            progressDialog.dismiss();
            showErrorResource(R.string.error_incorrect_format);
        }
    }
}
