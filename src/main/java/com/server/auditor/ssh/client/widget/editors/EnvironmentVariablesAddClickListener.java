/*
 * Click listener that passes the clicked view to the environment variables layout's onAddClick,
 * keeping only a final reference to that layout.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

public final class EnvironmentVariablesAddClickListener implements android.view.View.OnClickListener {

    private final EnvironmentVariablesEditorLayout layout;

    public EnvironmentVariablesAddClickListener(EnvironmentVariablesEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        layout.onAddClick(view);
    }
}
