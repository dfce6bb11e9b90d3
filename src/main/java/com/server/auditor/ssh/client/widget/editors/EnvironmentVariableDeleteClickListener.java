/*
 * Click listener bound to one row of the variables adapter, which sends the position fixed at
 * construction, with the clicked view, to the adapter's onRemoveClick. The position is final, so a
 * row whose index changes needs a new listener.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

public final class EnvironmentVariableDeleteClickListener implements android.view.View.OnClickListener {

    private final EnvironmentVariablesEditorLayout.VariablesAdapter adapter;

    private final int position;

    public EnvironmentVariableDeleteClickListener(EnvironmentVariablesEditorLayout.VariablesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.onRemoveClick(position, view);
    }
}
