/*
 * Stateless singleton click listener that starts the onboarding screen with the fixed value 107.
 * The clicked view's context must be an Activity or the cast throws.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.app.Activity;
import android.view.View;

import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

public final class EnvironmentVariablesOnboardingClickListener implements View.OnClickListener {
    public static final EnvironmentVariablesOnboardingClickListener instance = new EnvironmentVariablesOnboardingClickListener();

    private EnvironmentVariablesOnboardingClickListener() {
    }

    public final void onClick(View v) {
        OnboardingActivity.start((Activity) v.getContext(), 107);
    }
}
