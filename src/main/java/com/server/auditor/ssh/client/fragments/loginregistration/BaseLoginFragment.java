/*
 * Base fragment for a login form. It inflates the login and password fields, reads the input into
 * the activity's LoginViewModel plus an encrypted copy of the password, and starts login,
 * team-membership checks or key generation through SyncServiceHelper. Service results come back
 * through onServiceCallback to the subclass's handleServiceAction. It also runs a Google
 * Credentials API client: onCreate builds it with auto-management, onConnected triggers
 * onFragmentReady, saveCredential stores the entered credential, and a read result with request
 * code 2 fills the fields. Call order matters: onCreate sets up what onCreateView, onResume and
 * onDestroy use, and collectInput must run before any login call.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.CryptoUtils;
import com.server.auditor.ssh.client.crypto.SecretKeyStore;
import com.server.auditor.ssh.client.crypto.keys.KeyStoredListener;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.notifications.PushTokenManager;
import com.server.auditor.ssh.client.notifications.PushTokenManagerFactory;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

import androidx.lifecycle.ViewModelProviders;

import timber.log.Timber;

public abstract class BaseLoginFragment extends Fragment implements SyncCallbackResultReceiver, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Supplies the push token attached to each UserAuthModel, and is told when login starts and
     * when the host resumes.
     */
    private PushTokenManager pushTokenManager;
    protected AppPreferences appSettings;
    protected LoginViewModel viewModel;
    protected UserAuthModel authModel;
    protected TextFieldValidator loginValidator;
    protected TextFieldValidator passwordValidator;
    protected SecretKeyStore keyStorage;
    protected SyncServiceHelper syncServiceHelper;
    /**
     * Plain password, used only by generateKeysAndLogin; the service requests send
     * encryptedPassword instead. collectInput sets both.
     */
    protected String password;
    protected String encryptedPassword;
    protected ProgressDialogHelper progressDialog;
    protected SshKeyDBAdapter sshKeyDbAdapter;
    protected MaterialEditText loginField;
    protected MaterialEditText passwordField;
    /**
     * This class never assigns it; saveCredential does nothing while it is null.
     */
    protected Credential credential;
    /**
     * Built in onCreate and auto-managed against the activity; connectGoogleApi stops that
     * management, unregisters this fragment and disconnects the client.
     */
    protected GoogleApiClient apiClient;

    private void setupEditorActionListener() {
        this.passwordField.setOnEditorActionListener(new EditorActionForwarder(this));
    }

    private void initDependencies() {
        this.appSettings = TermiusStorage.getInstance().getPreferences();
        this.progressDialog = new ProgressDialogHelper(getResources().getString(R.string.progressdialog_login));
        this.pushTokenManager = PushTokenManagerFactory.create(getContext());
        this.syncServiceHelper = App.getInstance().getSyncServiceHelper();
        // This registration is undone in onDestroy(); keep the two paired, or callbacks reach a dead
        // fragment.
        this.syncServiceHelper.addListener(this);
        this.keyStorage = TermiusStorage.getInstance().getKeyStore();
        this.sshKeyDbAdapter = App.getInstance().getSshKeyDBAdapter();
    }

    private void setupValidators() {
        // Focus starts on the login field each time the views are bound.
        this.loginField.requestFocus();
        this.loginValidator = new TextFieldValidator(this.loginField);
        this.passwordValidator = new TextFieldValidator(this.passwordField);
    }

    /**
     * Returns a fixed store identifier and reads no state, so it can be called without an
     * instance.
     */
    public static String getStoreName() {
        return "google_play";
    }

    protected abstract void onFragmentReady();

    /**
     * Must run before loginExperimental or checkTeamMembership, which build the auth model from
     * the login stored here in the view model and from encryptedPassword.
     */
    protected void collectInput() {
        this.viewModel.setLogin(this.loginField.getEditableText().toString());
        this.password = this.passwordField.getEditableText().toString();
        this.encryptedPassword = CryptoUtils.encryptPassword(this.password);
    }

    protected void saveCredential() {
        // Saving is skipped when no credential is set or the client is not connected. After a
        // successful save or an unresolvable failure, the callback disconnects the client. A
        // resolvable failure starts a resolution with request code 1, which onActivityResult does
        // not handle.
        if (this.credential != null && this.apiClient.isConnected()) {
            Auth.CredentialsApi.save(this.apiClient, this.credential).setResultCallback(new CredentialResolveCallback(this, getActivity(), 1));
        }
    }

    protected void loginExperimental() {
        // Sends the login and encrypted password with the current push token; the result arrives
        // later through onServiceCallback, and the push manager is told only after the request has
        // started.
        this.authModel = new UserAuthModel(this.viewModel.getLogin(), this.encryptedPassword);
        this.authModel.setPushToken(this.pushTokenManager.getToken());
        this.syncServiceHelper.startExperimentalLogin(this.authModel);
        this.pushTokenManager.onLoginStarted(getActivity());
    }

    protected abstract void onSubmit();

    protected void checkTeamMembership() {
        // Builds the same auth model as loginExperimental but asks for a team-membership check,
        // and does not notify the push manager.
        this.authModel = new UserAuthModel(this.viewModel.getLogin(), this.encryptedPassword);
        this.authModel.setPushToken(this.pushTokenManager.getToken());
        this.syncServiceHelper.startTeamMembershipChecking(this.authModel);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View inflate = layoutInflater.inflate(R.layout.user_fragment, viewGroup, false);
        bindViews(inflate);
        return inflate;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only request code 2 is handled. RESULT_OK (-1) carries the chosen Credential in the
        // intent extra; any other result is only logged.
        if (i == 2) {
            if (i2 == -1) {
                fillCredentials((Credential) intent.getParcelableExtra("com.google.android.gms.credentials.Credential"));
            } else {
                Timber.e("Credential Read: NOT OK");
            }
        }
    }

    /**
     * Puts the credential's id and password into the fields and moves the cursor to the end of the
     * password; for example, a 10-character password leaves the selection at index 10.
     */
    protected void fillCredentials(Credential credential) {
        this.loginField.setText(credential.getId());
        this.passwordField.setText(credential.getPassword());
        this.passwordField.requestFocus();
        this.passwordField.setSelection(this.passwordField.getText().length());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    protected void generateKeysAndLogin(KeyStoredListener keyStoredListener, Bundle bundle) {
        // The credential is saved first; then the service generates keys from the login and the
        // plain password, and the listener and bundle are passed through to it.
        saveCredential();
        App.getInstance().getSyncServiceHelper().generateKeys(keyStoredListener, bundle, this.viewModel.getLogin(), this.password);
    }

    protected abstract void handleServiceAction(String str, int i, Bundle bundle);

    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only a key-down event (action 0) or an editor action with no key event goes on to
        // submit.
        if (keyEvent != null && keyEvent.getAction() != 0) {
            return false;
        }
        // The action id is checked against mask 6. IME_ACTION_DONE (6) gives 6&6=6 and submits; 0,
        // as sent with no specific action, submits; IME_ACTION_NONE (1) gives 1&6=0 and is
        // ignored. Returning true consumes the action.
        if ((i & 6) == 0 && i != 0) {
            return false;
        }
        textView.clearFocus();
        onSubmit();
        return true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Subclasses get their ready signal only once the Google client connects, not when the
        // view is created.
        onFragmentReady();
    }

    protected void bindViews(View view) {
        // Order matters: both fields must be found before setupValidators wraps them and
        // setupEditorActionListener hooks the password field.
        this.loginField = (MaterialEditText) view.findViewById(R.id.editTextLogin);
        this.passwordField = (MaterialEditText) view.findViewById(R.id.editTextPassword);
        setupValidators();
        setupEditorActionListener();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Scoped to the activity, so fragments in the same activity share one LoginViewModel and
        // its login value.
        this.viewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
        // The client is built before the dependencies; buildGoogleApiClient does nothing when getActivity()
        // returns null.
        buildGoogleApiClient();
        initDependencies();
    }

    protected void showLoginError(String str) {
        this.loginField.setHideUnderline(false);
        this.loginField.setError(str);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog only if it is still showing, so a login still running when the
        // fragment is destroyed leaves no progress dialog on screen.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.syncServiceHelper.removeListener(this);
    }

    protected void showErrorResource(int i) {
        this.loginField.setHideUnderline(false);
        this.loginField.setError(getString(i));
    }

    protected void showToast(int i) {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(getActivity(), i, 1).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.pushTokenManager.onHostResumed(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Resets the form container's top margin to 0 on each configuration change. The cast
        // expects a non-null getView() and a container whose layout params are FrameLayout params.
        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.passwordAndLoginViews);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        linearLayout.setLayoutParams(layoutParams);
        this.loginField.requestFocus();
    }

    @Override
    public void onServiceCallback(int i, Bundle bundle) {
        // Only callbacks whose bundle carries a non-null bundle_action string reach
        // handleServiceAction, together with the result code i; null bundles are dropped.
        if (!(bundle == null || bundle.getString("bundle_action") == null)) {
            String string = bundle.getString("bundle_action");
            if (string != null) {
                handleServiceAction(string, i, bundle);
            }
        }
    }

    protected void connectGoogleApi() {
        FragmentActivity activity = getActivity();
        // Skipped when no client exists or getActivity() returns null.
        if (this.apiClient != null && activity != null) {
            this.apiClient.stopAutoManage(activity);
            this.apiClient.unregisterConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
            this.apiClient.disconnect();
        }
    }

    protected void buildGoogleApiClient() {
        FragmentActivity activity = getActivity();
        // A new client is built only when none exists, or when the existing one is neither
        // connected nor connecting.
        if (activity != null && (this.apiClient == null || !(this.apiClient.isConnected() || this.apiClient.isConnecting()))) {
            // If the builder throws IllegalStateException, the exception is swallowed and
            // apiClient keeps its previous value.
            try {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
                builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
                builder.enableAutoManage(getActivity(), this);
                builder.addApi(Auth.CREDENTIALS_API);
                this.apiClient = builder.build();
            } catch (IllegalStateException e) {
            }
        }
    }
}
