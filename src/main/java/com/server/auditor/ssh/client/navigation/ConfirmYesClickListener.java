/*
 * Handles the yes answer to using the account email. It records the choice in analytics, stores
 * the signed-in username in the InvitationViewModel as the email, then reports that email to the
 * fragment's EmailSubmitCallback.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTypes;

final class ConfirmYesClickListener implements View.OnClickListener {
    final TeamCreationFragment fragment;

    ConfirmYesClickListener(TeamCreationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // Tracking runs before the API key check, so YES is recorded even when nothing is
        // submitted afterwards.
        AnalyticsTracker.getInstance().trackAccountEmailChoice(AnalyticsTypes.YesNo.YES);
        InvitationViewModel viewModel = TeamCreationFragment.getViewModel(this.fragment);
        TermiusStorage storage = TermiusStorage.getInstance();
        // This path needs a stored API key (a signed-in account).
        ApiKey apiKey = storage.getApiKey();
        if (apiKey == null) {
            // Not signed in: there is no account email to use; the manager's email is asked for.
            return;
        }
        String username = apiKey.getUsername();
        viewModel.setEmail(username);
        EmailSubmitCallback callback = TeamCreationFragment.getTeamCreationInterface(this.fragment);
        // With no callback attached, the username stays stored in the view model but nobody is
        // notified.
        if (callback != null) {
            // The email is read back from the view model, where it was just set to the username.
            callback.onEmailSubmitted(TeamCreationFragment.getViewModel(this.fragment).getEmail());
        }
    }
}
