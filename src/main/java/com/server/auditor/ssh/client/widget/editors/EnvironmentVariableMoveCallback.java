/*
 * Edit listener for the variables adapter that turns an edit request at a list position into the
 * layout's openEditVariableDialog for that same position.
 */
package com.server.auditor.ssh.client.widget.editors;

public final class EnvironmentVariableMoveCallback
        implements EnvironmentVariablesEditorLayout.VariablesAdapter.OnEditListener {

    private final EnvironmentVariablesEditorLayout layout;

    public EnvironmentVariableMoveCallback(EnvironmentVariablesEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onEdit(int position) {
        layout.openEditVariableDialog(position);
    }
}
