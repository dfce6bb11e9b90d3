/*
 * Submits the manager's email from the team creation screen when the field is non-empty. It
 * records a NO choice in analytics, then passes the view model's email to the fragment's
 * EmailSubmitCallback.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTypes;

final class ManagersEmailClickListener implements View.OnClickListener {
    final TeamCreationFragment fragment;

    ManagersEmailClickListener(TeamCreationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        CharSequence charSequence = null;
        // getText may return null. A null or empty field makes the click do nothing, not even the
        // analytics call.
        CharSequence input = ((TextInputEditText) this.fragment._$_findCachedViewById(ViewIds.managers_email_field)).getText();
        if (input != null) {
            charSequence = input;
        }
        if (!(charSequence == null || charSequence.length() == 0)) {
            AnalyticsTracker.getInstance().trackAccountEmailChoice(AnalyticsTypes.YesNo.NO);
            EmailSubmitCallback callback = TeamCreationFragment.getTeamCreationInterface(this.fragment);
            if (callback != null) {
                // The value sent comes from the view model, not from the field text; the field
                // only decides whether a submit happens at all.
                callback.onEmailSubmitted(TeamCreationFragment.getViewModel(this.fragment).getEmail());
            }
        }
    }
}
