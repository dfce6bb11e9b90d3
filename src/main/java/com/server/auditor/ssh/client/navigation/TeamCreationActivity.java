/*
 * Hosts the team creation flow: onCreate locks phones to portrait and shows TeamCreationFragment
 * in the container. Invite requests arrive through the EmailSubmitCallback method sendInvite,
 * which checks connectivity asynchronously and hands a TeamCreationCallback the email, a progress
 * dialog and a main-thread coroutine scope. The activity's own single-thread dispatcher is exposed
 * through getScope and closed in onDestroy.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;

import java.util.concurrent.Executors;

public final class TeamCreationActivity extends TransparentStatusBarActivity implements EmailSubmitCallback {

    /**
     * Backed by a one-thread pool, so work dispatched on it runs strictly one task at a time.
     */
    private final kotlinx.coroutines.ExecutorCoroutineDispatcher scope = kotlinx.coroutines.ExecutorsKt.from(Executors.newFixedThreadPool(1));

    private final void lockPortraitOnPhone() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // 1 is the portrait orientation constant; tablets keep whatever orientation the system
            // chooses.
            setRequestedOrientation(1);
        }
    }

    @Override
    public void sendInvite(String email) {
        ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper("Sending invite");
        kotlinx.coroutines.Job parentJob = kotlinx.coroutines.JobKt.Job((kotlinx.coroutines.Job) null);
        // A fresh parent Job on each call, so cancelling one invite's scope leaves other invites
        // untouched.
        kotlinx.coroutines.CoroutineScope coroutineScope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain().plus(parentJob));
        TeamCreationCallback callbackFactory = new TeamCreationCallback(this, coroutineScope, progressDialogHelper, email);
        ConnectionCheckKt.checkConnectionAsync(this, callbackFactory);
    }

    /** The one-thread dispatcher the invite request blocks on. */
    static kotlinx.coroutines.ExecutorCoroutineDispatcher getScope(TeamCreationActivity activity) {
        return activity.scope;
    }

    @Override
    protected int getThemeId() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lockPortraitOnPhone();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_creation_activity_layout);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new TeamCreationFragment();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing shuts down the pool's single thread once the activity is gone.
        scope.close();
    }
}
