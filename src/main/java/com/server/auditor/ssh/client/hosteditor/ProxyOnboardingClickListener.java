/*
 * Stateless singleton click listener that starts onboarding with the fixed value 103. The clicked
 * view's context must be an Activity or the cast throws.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.app.Activity;
import android.view.View;

import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

public final class ProxyOnboardingClickListener implements View.OnClickListener {
    public static final ProxyOnboardingClickListener instance = new ProxyOnboardingClickListener();

    private ProxyOnboardingClickListener() {
    }

    public final void onClick(View v) {
        OnboardingActivity.start((Activity) v.getContext(), 103);
    }
}
