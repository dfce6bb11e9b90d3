/*
 * Screen with a sync switch that reflects whether the user is authorized: authorized users see it
 * locked on, while others get listeners that react to toggling. updateSwitchState runs in onCreate
 * and again in onResume, so a change in authorization made elsewhere is picked up on return.
 * onActivityResult handles request codes 3 and 4. Result 2, which RegistrationFragment sets after
 * a trial sign-up with email and password extras, marks the welcome screen as shown and starts
 * TrialLoginActivity. Result 1 finishes this screen.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;

public class SyncActivity extends TransparentStatusBarActivity {

    private Switch syncSwitch;
    private ConstraintLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        syncSwitch = (Switch) findViewById(R.id.switch_sync);
        bottomLayout = (ConstraintLayout) findViewById(R.id.bottom_layout);
        updateSwitchState();
    }

    @Override
    protected int getThemeId() {
        super.getThemeId();
        return 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2 relaunches with request code 4, so TrialLoginActivity's own result also comes
        // back through this method.
        if (requestCode == 3 || requestCode == 4) {
            if (resultCode == 2) {
                Intent analyticsIntent = new Intent(this, TrialLoginActivity.class);
                analyticsIntent.putExtra(TrialLoginActivity.EXTRA_EMAIL, data.getStringExtra(TrialLoginActivity.EXTRA_EMAIL));
                analyticsIntent.putExtra(TrialLoginActivity.EXTRA_PASSWORD, data.getStringExtra(TrialLoginActivity.EXTRA_PASSWORD));
                TermiusStorage.getInstance().getPreferences().edit().putBoolean(WelcomeActivity.KEY_WELCOME_SHOWN, true).apply();
                startActivityForResult(analyticsIntent,
                        4);
            }
            if (resultCode == 1) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSwitchState();
    }

    private void updateSwitchState() {
        if (syncSwitch != null) {
            if (TermiusStorage.getInstance().isUserAuthorized()) {
                // The listener is removed before setChecked so that forcing the switch on does not
                // fire it.
                syncSwitch.setOnCheckedChangeListener(null);
                syncSwitch.setChecked(true);
                syncSwitch.setClickable(false);
                bottomLayout.setOnClickListener(null);
            } else {
                // Unchecked before the listener is attached, so resetting the state does not
                // trigger it.
                syncSwitch.setChecked(false);
                syncSwitch.setClickable(true);
                syncSwitch.setOnCheckedChangeListener(new SyncSwitchCheckedListener(this));
                bottomLayout.setOnClickListener(new SyncActivityClickListener(this));
            }
        }
    }

    /**
     * Flips the switch from code; when a checked-change listener is attached, it fires as if the
     * user had toggled it.
     */
    public void toggleSwitch(View view) {
        syncSwitch.setChecked(!syncSwitch.isChecked());
    }
}
