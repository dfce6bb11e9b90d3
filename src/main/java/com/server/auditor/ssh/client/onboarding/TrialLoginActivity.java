/*
 * Signs in with the email and password from the starting intent and waits for the sync service's
 * callback. onCreate registers this screen as a listener before starting the login, and onDestroy
 * removes it. A successful callback marks the user logged in, resets the header and generates the
 * account keys. onKeysStored runs once the keys are stored, sends the settings and closes the
 * screen.
 */
package com.server.auditor.ssh.client.onboarding;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.crypto.CryptoUtils;
import com.server.auditor.ssh.client.synchronization.ResetHeaderEvent;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.EventBus;

/**
 * Signs in to the account a trial registration just made, with the email and password it hands
 * on (EXTRA_EMAIL, EXTRA_PASSWORD): the account's keys are made, the app's settings sent, and the
 * screen closes with result 1. A refused sign-in is shown and the screen stays.
 */
public class TrialLoginActivity extends AppCompatActivity implements SyncCallbackResultReceiver {
    public static final String EXTRA_EMAIL = "extra_email";
    public static final String EXTRA_PASSWORD = "extra_password";

    private SyncServiceHelper syncServiceHelper;
    private TextView message;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial_login_activity);
        message = findViewById(R.id.trial_login_message);
        // The plain password is kept in a field because key generation needs it after the login
        // succeeds; only its encrypted form goes into the login request.
        password = getIntent().getStringExtra(EXTRA_PASSWORD);
        syncServiceHelper = App.getInstance().getSyncServiceHelper();
        // The listener is added before startExperimentalLogin, so this screen is already listening
        // when the login's callback arrives.
        syncServiceHelper.addListener(this);
        syncServiceHelper.startExperimentalLogin(new UserAuthModel(getIntent().getStringExtra(EXTRA_EMAIL),
                CryptoUtils.encryptPassword(password)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        syncServiceHelper.removeListener(this);
    }

    @Override
    public void onServiceCallback(int status, Bundle bundle) {
        // Callbacks for any action other than the login are ignored.
        if (!"action_login".equals(bundle.getString("bundle_action"))) {
            return;
        }
        // Both 200 and 201 count as success. Any other status shows the server's message, or the
        // wrong-login text when that message is empty or missing.
        if (status == 200 || status == 201) {
            TermiusApplication.setLoggedOut(false);
            EventBus.getInstance().post(new ResetHeaderEvent());
            syncServiceHelper.generateKeys(this::onKeysStored, bundle, getIntent().getStringExtra(EXTRA_EMAIL), password);
        } else {
            String detail = bundle.getString("bundle_result_message");
            message.setText(TextUtils.isEmpty(detail) ? getString(R.string.error_wrong_login_password) : detail);
        }
    }

    private void onKeysStored() {
        syncServiceHelper.putSettingsFirstly(new SASettings(this));
        // Result 1 returns the original intent, so the caller still gets the email and password
        // extras back.
        setResult(1, getIntent());
        finish();
    }
}
