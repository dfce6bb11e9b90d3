/*
 * Remove listener for the variables adapter that forwards the position to remove to the layout's
 * removeVariable, holding only the layout reference.
 */
package com.server.auditor.ssh.client.widget.editors;

public final class EnvironmentVariableRemoveCallback
        implements EnvironmentVariablesEditorLayout.VariablesAdapter.OnRemoveListener {

    private final EnvironmentVariablesEditorLayout layout;

    public EnvironmentVariableRemoveCallback(EnvironmentVariablesEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onRemove(int position) {
        layout.removeVariable(position);
    }
}
