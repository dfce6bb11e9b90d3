package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.Intent;
import android.widget.CompoundButton;

/**
 * The sync screen's switch: turned on, it opens the trial registration (request code 3), whose
 * result SyncActivity takes on to the sign-in.
 */
public final class SyncSwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final SyncActivity activity;

    public SyncSwitchCheckedListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setAction("sa_action_registration_for_trial");
            activity.startActivityForResult(intent, 3);
        }
    }
}
