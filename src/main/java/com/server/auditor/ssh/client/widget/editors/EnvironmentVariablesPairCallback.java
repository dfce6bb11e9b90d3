/*
 * Save listener for VariableEditFragment that adds the saved pair to the environment variables
 * layout through addVariable. Unlike the position-bound save callback, it carries no index.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.util.Pair;

import com.server.auditor.ssh.client.variables.VariableEditFragment;

public final class EnvironmentVariablesPairCallback
		implements VariableEditFragment.VariableSaveListener {

	private final EnvironmentVariablesEditorLayout layout;

	public EnvironmentVariablesPairCallback(EnvironmentVariablesEditorLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onSave(Pair pair) {
		layout.addVariable(pair);
	}
}
