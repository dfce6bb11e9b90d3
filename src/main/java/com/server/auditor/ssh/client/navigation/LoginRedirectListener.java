/*
 * Click handler that signs the user out without sending a broadcast, reopens the navigation drawer
 * activity with the login action, and closes this screen.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.view.View;

import com.server.auditor.ssh.client.app.changepassword.AccountLogout;

final class LoginRedirectListener implements View.OnClickListener {


    final TeamSubscriptionExpiredActivity activity;

    LoginRedirectListener(TeamSubscriptionExpiredActivity teamSubscriptionExpiredActivity) {
        activity = teamSubscriptionExpiredActivity;
    }

    @Override
    public final void onClick(View view) {
        AccountLogout.logoutWithoutBroadcast(activity);
        Intent intent = new Intent(activity, SshNavigationDrawerActivity.class);
        intent.setAction("VIEW_LOGIN_FRAGMENT");
        // CLEAR_TOP removes activities above an existing drawer instance in the task, so back does
        // not lead to this screen again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

}
