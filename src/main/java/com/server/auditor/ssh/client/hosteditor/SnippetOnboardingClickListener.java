/*
 * Stateless singleton click listener that delegates to SshPropertiesEditor.openSnippetOnboarding,
 * which starts onboarding with the value 100.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.view.View;

public final class SnippetOnboardingClickListener implements View.OnClickListener {
    public static final SnippetOnboardingClickListener instance = new SnippetOnboardingClickListener();

    private SnippetOnboardingClickListener() {
    }

    public final void onClick(View v) {
        SshPropertiesEditor.openSnippetOnboarding(v);
    }
}
