package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;

import java.util.concurrent.Executors;

/**
 * Hosts TeamCreationFragment and sends team invites after a connection check.
 */
public final class TeamCreationActivity extends TransparentStatusBarActivity implements EmailSubmitCallback {

    /**
     * Backed by a one-thread executor, so work handed to that pool runs one task at a time.
     */
    private final kotlinx.coroutines.ba scope = kotlinx.coroutines.ea.a(Executors.newFixedThreadPool(1));

    private final void lockPortraitOnPhone() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // 1 is SCREEN_ORIENTATION_PORTRAIT. Tablets keep free rotation.
            setRequestedOrientation(1);
        }
    }

    @Override
    public void sendInvite(String email) {
        // Each invite builds its own progress dialog, scope and callback. The email travels in the
        // callback and is used only after the connection check.
        ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper("Sending invite");
        kotlinx.coroutines.la parentJob = kotlinx.coroutines.Ha.a(null, 1, null);
        kotlinx.coroutines.E coroutineScope = kotlinx.coroutines.F.a(kotlinx.coroutines.U.c().plus(parentJob));
        TeamCreationCallback callbackFactory = new TeamCreationCallback(this, coroutineScope, progressDialogHelper, email);
        ConnectionCheckKt.checkConnectionAsync(this, callbackFactory);
    }

    @Override
    protected int getThemeId() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the orientation is requested before any content is set.
        lockPortraitOnPhone();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_creation_activity_layout);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
        Fragment fragment = new TeamCreationFragment();
        fragmentTransaction.b(R.id.container, fragment);
        fragmentTransaction.a();
    }
}
