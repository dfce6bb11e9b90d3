/*
 * Runs the email-and-password login screen. onSubmit checks connectivity asynchronously.
 * onConnectionResult then validates both fields, keeps the typed values as a Credential and asks
 * the sync service about team membership. Replies come back through handleServiceAction, keyed by
 * action name and status code. A team member with unsynced data first goes to TeamLoginActivity
 * under request 31 before loginExperimental runs, and a successful login ends in
 * generateKeysAndLogin. Failed replies are parsed as JSON error bodies, which may open the
 * two-factor dialog held by twoFactorHelper; the screen also offers stored credentials from the
 * Google Credentials API and a password-reset dialog.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.Auth;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.android.gms.common.api.Status;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.changepassword.AccountLogout;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorController;
import com.server.auditor.ssh.client.synchronization.ResetHeaderEvent;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.EmailUtils;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;
import com.server.auditor.ssh.client.utils.dialogs.ConfirmDialogBuilders;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

import kotlin.Unit;
import timber.log.Timber;

public class LoginFragment extends BaseLoginFragment {

    /**
     * Created in onCreate, so it is null before then. It shows the two-factor code dialog and
     * tracks whether a code login is in progress.
     */
    private TwoFactorController twoFactorHelper;

    /**
     * Always attaches an empty Bundle, so newInstanceWithEmail can add to getArguments() and
     * bindViews can read it.
     */
    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Drops every open session and reports RESULT_FIRST_USER to the host activity before finishing
     * it. The null check skips the activity steps once the fragment is detached.
     */
    private void disconnectAndFinish() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        SessionManager.getInstance().disconnectAllSessions();
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_FIRST_USER);
            getActivity().finish();
        }
    }

    /**
     * Both validators run before the results are combined, so a bad login and an empty password
     * are flagged together.
     */
    private boolean validateFields() {
        boolean loginValid = loginValidator.validateResource(R.string.error_incorrect_format,
                LoginFieldPredicate.INSTANCE);
        boolean passwordValid = passwordValidator.validateResource(R.string.required_field,
                DialogCancelPredicate.INSTANCE);
        return loginValid && passwordValid;
    }

    /**
     * Picks how to report a failed reply by HTTP status. 487 goes to the two-factor dialog, 490
     * shows the minimum-version message, and anything else is read as a general login error. A
     * body that is not valid JSON is logged and shown as a connection error.
     */
    private void handleLoginError(int statusCode, String errorMessage) {
        try {
            Gson gson = new Gson();
            if (statusCode == 487) {
                // two-factor code is required or was rejected
                UserLoginErrorModel errorModel =
                        gson.fromJson(errorMessage, UserLoginErrorModel.class);
                // A required code opens the dialog with a TextInputListener, and a rejected code
                // passes its error to showError. A 487 body with neither flag changes nothing.
                if (errorModel.isAuthiCodeRequired()) {
                    twoFactorHelper.showCodeDialog(new TextInputListener(this));
                } else if (errorModel.isAuthyCode()) {
                    twoFactorHelper.showError(errorModel.getAuthyError());
                }
            } else if (statusCode == 490) {
                // client version is below the supported minimum
                MinimalVersionErrorModel errorModel =
                        gson.fromJson(errorMessage, MinimalVersionErrorModel.class);
                showLoginError(errorModel.toString());
                passwordField.setHideUnderline(false);
                passwordField.setError(errorModel.toString());
                // A two-factor dialog left open from an earlier step is closed here.
                if (twoFactorHelper.isShowing()) {
                    twoFactorHelper.dismiss();
                }
            } else {
                UserLoginErrorModel errorModel =
                        gson.fromJson(errorMessage, UserLoginErrorModel.class);
                // Gson returns null for a null or empty body, which is reported as a connection
                // error. Otherwise, a lockout opens the temporarily-locked dialog, a non-empty
                // detail is shown on the password field, and anything else shows the
                // wrong-login-or-password message.
                if (errorModel != null) {
                    if (errorModel.isAuthBlocked()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        ConfirmDialogBuilders confirmDialogBuilders = new ConfirmDialogBuilders(builder);
                        confirmDialogBuilders.buildTemporarilyLockedDialog()
                                .setPositiveButton(R.string.ok, DialogClickSingletonB.INSTANCE)
                                .show();
                    } else if (!TextUtils.isEmpty(errorModel.getDetail())) {
                        showLoginError(errorModel.getDetail());
                        passwordField.setHideUnderline(false);
                        passwordField.setError(errorModel.getDetail());
                    } else {
                        showErrorResource(R.string.error_wrong_login_password);
                        passwordField.setHideUnderline(false);
                        passwordField.setError(getString(R.string.error_wrong_login_password));
                    }
                } else {
                    showErrorResource(R.string.connection_error);
                }
            }
        } catch (JsonSyntaxException e) {
            Timber.e(e);
            showErrorResource(R.string.connection_error);
        }
    }

    /**
     * cancel() triggers any cancel listener on the dialog, not just its dismiss listener.
     */
    static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }

    /**
     * Starts the Google resolution screen with request code 2, but only when the status carries
     * one. A failed send is only logged.
     */
    private void handleStatusResolution(Status status) {
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(getActivity(), 2);
            } catch (IntentSender.SendIntentException e) {
                Timber.e(e, "STATUS: Failed to send resolution.");
            }
        }
    }

    /**
     * Builds a new TextFieldValidator for the given field on every call and checks it with
     * PasswordFieldPredicate.INSTANCE. It shows the incorrect-format error on failure.
     */
    private boolean checkEmailFormat(MaterialEditText mEditText) {
        TextFieldValidator emailValidator = new TextFieldValidator(mEditText);
        return emailValidator.validateResource(R.string.error_incorrect_format,
                PasswordFieldPredicate.INSTANCE);
    }

    private boolean validateEmailField(MaterialEditText mEditText) {
        return checkEmailFormat(mEditText);
    }

    private void setupForgotPasswordButton(View view) {
        Button forgotPasswordButton = (Button) view.findViewById(R.id.buttonForgotPassword);
        forgotPasswordButton.setVisibility(View.VISIBLE);
        forgotPasswordButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * The emptiness test runs first, so EmailUtils.isValidEmail only sees non-empty text.
     */
    static boolean isValidLogin(String text) {
        return !TextUtils.isEmpty(text) && EmailUtils.isValidEmail(text);
    }

    static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Same test as isValidLogin.
     */
    static boolean isValidResetEmail(String text) {
        return !TextUtils.isEmpty(text) && EmailUtils.isValidEmail(text);
    }

    /**
     * Sets the two keys that make bindViews show the already-have-an-account view and pre-fill the
     * login field.
     */
    public static LoginFragment newInstanceWithEmail(String email) {
        LoginFragment fragment = newInstance();
        Bundle args = fragment.getArguments();
        args.putBoolean("is_already_have_account", true);
        args.putString("already_entered_email", email);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the progress dialog only if it is not already up. handleServiceAction dismisses it
     * when the action_reset_password reply arrives.
     */
    private void requestPasswordReset(String email) {
        if (!progressDialog.isShowing()) {
            progressDialog.show(getContext());
        }
        syncServiceHelper.resetPassword(email);
    }

    /**
     * The positive button gets its listener only after show(), since getButton returns null before
     * then. A listener given to the builder would close the dialog on every tap; this way, it
     * closes only when its own listener dismisses it.
     */
    private void showResetPasswordDialog(String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout root = (LinearLayout) View.inflate(getActivity(), R.layout.edit_text_dialog, null);
        MaterialEditText editText = (MaterialEditText) root.findViewById(R.id.editTextDialog);
        editText.setText(email);
        editText.setHint(R.string.email_hint);
        AlertDialog dialog = builder.setTitle(R.string.reset_password_dialog_title)
                .setMessage(R.string.reset_password_dialog_message)
                .setView(root)
                .setPositiveButton(R.string.ok, null /**See {@link ConfirmInputClickListener}*/)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new ConfirmInputClickListener(this, editText, dialog));
    }

    /**
     * Missing keys default to non-member and zero items. A member with, for example, 3 unsynced
     * items opens TeamLoginActivity, and onActivityResult handles its result. A member with 0
     * items, or a non-member, logs in directly.
     */
    private void onTeamMembershipChecked(Bundle args) {
        boolean isMember = args.getBoolean("bundle_is_team_member", false);
        int unsyncedData = args.getInt("bundle_unsynced_data_count", 0);

        if (isMember && unsyncedData > 0) {
            Intent openTeamLoginActivity = new Intent(getContext(), TeamLoginActivity.class);
            startActivityForResult(openTeamLoginActivity, 31);
        } else {
            loginExperimental();
        }
    }

    /**
     * Passes the login reply bundle to key generation, with KeyStoredListenerB as the callback.
     */
    private void startLoginFlow(Bundle args) {
        generateKeysAndLogin(new KeyStoredListenerB(this), args);
    }

    @Override
    protected void onFragmentReady() {
        // A credential request is made only when apiClient exists and is connected.
        if (apiClient != null && apiClient.isConnected()) {
            CredentialRequest request =
                    new CredentialRequest.Builder().setPasswordLoginSupported(true).build();
            Auth.CredentialsApi.request(apiClient, request)
                    .setResultCallback(new CredentialsConnectionListener(this));
        }
    }

    /**
     * The answer arrives later in BooleanFunctionB, which wraps this fragment.
     */
    @Override
    protected void onSubmit() {
        ConnectionCheckKt.checkConnectionAsync(getActivity(), new BooleanFunctionB(this));
    }


    /**
     * Clears the two-factor in-progress flag and closes its dialog, then disconnects all sessions
     * and finishes the host activity.
     */
    public void setupEditorActionListener() {
        twoFactorHelper.setInProgress(false);
        twoFactorHelper.dismiss();
        disconnectAndFinish();
    }

    /**
     * Stores viewModel's email and the typed password in the inherited credential field before the
     * team-membership check. That check's reply returns as action_check_team_membership.
     */
    public void initDependencies() {
        Credential.Builder builder =
                new Credential.Builder(viewModel.getEmail());
        builder.setPassword(passwordField.getText().toString());
        credential = builder.build();

        if (!progressDialog.isShowing()) {
            progressDialog.show(getContext());
        }
        checkTeamMembership();
    }

    /**
     * Returns null as the Kotlin Unit result. Without a connection, only a toast appears. If the
     * fields are invalid, the validators have already marked them and nothing else happens.
     */
    public Unit onConnectionResult(Boolean connectionAvailable) {
        if (!connectionAvailable) {
            showToast(R.string.toast_internet_available);
        } else if (validateFields()) {
            collectInput();
            initDependencies();
        }
        return null;
    }

    /**
     * Handles only request 31. Result -32 logs the account out and then logs in again. RESULT_OK
     * logs in. Any other result, e.g. RESULT_CANCELED, stops both progress indicators without
     * logging in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 31) {
            if (resultCode == -32) {
                AccountLogout.logout(getContext());
                loginExperimental();
            } else if (resultCode == Activity.RESULT_OK) {
                loginExperimental();
            } else {
                twoFactorHelper.setInProgress(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Success fills the fields with the stored credential, status 6 goes to
     * handleStatusResolution, and other failures are ignored. connectGoogleApi runs in every case.
     */
    public void onCredentialRetrieved(CredentialRequestResult credentialRequestResult) {
        int status = credentialRequestResult.getStatus().getStatusCode();
        if (credentialRequestResult.getStatus().isSuccess()) {
            fillCredentials(credentialRequestResult.getCredential());
        } else if (status == 6) {
            // the request needs a user resolution
            handleStatusResolution(credentialRequestResult.getStatus());
        }
        connectGoogleApi();
    }

    /**
     * The dialog closes only for a valid email, so an invalid one stays open for correction. The
     * email is trimmed before the request.
     */
    public void onResetPasswordConfirmed(MaterialEditText mEditText, AlertDialog dialog, View view) {
        if (validateEmailField(mEditText)) {
            requestPasswordReset(mEditText.getText().toString().trim());
            dialog.dismiss();
        }
    }

    /**
     * Actions other than these three are ignored.
     */
    @Override
    protected void handleServiceAction(String action, int statusCode, Bundle args) {
        switch (action) {
            case "action_reset_password":
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only 201 gets a toast. Any other status closes the progress dialog silently.
                if (statusCode == 201) {
                    showToast(R.string.toast_password_reset_instructions);
                }
                break;
            case "action_login":
                // Both 200 and 201 count as success. The app leaves the logged-out state, records
                // the login, posts a ResetHeaderEvent and starts key generation.
                if (statusCode == 200 || statusCode == 201) {
                    TermiusApplication.setLoggedOut(false);
                    AnalyticsTracker.getInstance().trackLogin(PurchaseAnalytics.PlanSourceTracking.ANDROID_APP,
                            viewModel.getEmail());
                    EventBus.getInstance().post(new ResetHeaderEvent());
                    startLoginFlow(args);
                } else {
                    twoFactorHelper.setInProgress(false);
                    handleLoginError(statusCode, args.getString("bundle_error_body"));
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                break;
            case "action_check_team_membership":
                // Any 2xx status, e.g. 204, counts as success here, unlike action_login, which
                // accepts only 200 and 201.
                if (statusCode >= 200 && statusCode < 300) {
                    onTeamMembershipChecked(args);
                } else {
                    // Catching every Throwable means a failure inside handleLoginError cannot skip
                    // the progress reset below.
                    try {
                        handleLoginError(statusCode, args.getString("bundle_error_body"));
                    } catch (Throwable e) {
                        Timber.e(e);
                    }
                    twoFactorHelper.setInProgress(false);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
        }
    }

    /**
     * Requires arguments to be set, as both factory methods do.
     */
    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        if (getArguments().getBoolean("is_already_have_account", false)) {
            rootView.findViewById(R.id.alreadyHaveAnAccountView).setVisibility(View.VISIBLE);
            loginField.setText(getArguments().getString("already_entered_email", ""));
        }
        setupForgotPasswordButton(rootView);
        rootView.findViewById(R.id.login_button).setOnClickListener(new SubmitClickListener(this));
    }

    /**
     * Pre-fills the reset dialog with the login field's text, which may be empty.
     */
    public void onForgotPasswordClicked(View view) {
        showResetPasswordDialog(loginField.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.twoFactorHelper = new TwoFactorController(getActivity());
    }

    public void onLoginClicked(View view) {
        onSubmit();
    }

    /**
     * Marks the two-factor step as in progress and repeats the login with the token added to
     * authModel. The reply again arrives as action_login.
     */
    public void loginWithAuthyToken(String authy) {
        twoFactorHelper.setInProgress(true);
        authModel.setAuthyToken(authy);
        syncServiceHelper.startExperimentalLogin(authModel);
    }

}
