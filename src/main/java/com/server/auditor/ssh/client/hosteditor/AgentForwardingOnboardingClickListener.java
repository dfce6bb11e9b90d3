/*
 * Stateless singleton click listener that starts the onboarding screen with the fixed value 101.
 * It uses the clicked view's context, which must be an Activity or the cast throws.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.app.Activity;
import android.view.View;

import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

public final class AgentForwardingOnboardingClickListener implements View.OnClickListener {
    public static final AgentForwardingOnboardingClickListener instance = new AgentForwardingOnboardingClickListener();

    private AgentForwardingOnboardingClickListener() {
    }

    public final void onClick(View v) {
        OnboardingActivity.start((Activity) v.getContext(), 101);
    }
}
