/*
 * Stateless click listener, reached only through INSTANCE because its constructor is private, that
 * passes the clicked view to the static EnvironmentVariablesEditorLayout.openOnboarding.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

public final class EnvironmentVariablesClickListener implements android.view.View.OnClickListener {

    public static final EnvironmentVariablesClickListener INSTANCE = new EnvironmentVariablesClickListener();

    private EnvironmentVariablesClickListener() {
    }

    @Override
    public final void onClick(View view) {
        EnvironmentVariablesEditorLayout.openOnboarding(view);
    }
}
