/*
 * Stateless singleton click listener that starts the onboarding screen with the fixed value 102.
 * The clicked view's context must be an Activity or the cast throws.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.app.Activity;
import android.view.View;

import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

public final class ChainingHostsOnboardingClickListener implements View.OnClickListener {
    public static final ChainingHostsOnboardingClickListener instance = new ChainingHostsOnboardingClickListener();

    private ChainingHostsOnboardingClickListener() {
    }

    public final void onClick(View v) {
        OnboardingActivity.start((Activity) v.getContext(), 102);
    }
}
