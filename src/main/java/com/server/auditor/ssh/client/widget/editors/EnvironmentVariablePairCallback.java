/*
 * Save listener for VariableEditFragment that writes the saved pair back into the variables layout
 * through updateVariable, at the position fixed at construction. The pair is passed on unchanged
 * as a raw Pair.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.util.Pair;

import com.server.auditor.ssh.client.variables.VariableEditFragment;

public final class EnvironmentVariablePairCallback
		implements VariableEditFragment.VariableSaveListener {

	private final EnvironmentVariablesEditorLayout layout;

	private final int position;

	public EnvironmentVariablePairCallback(EnvironmentVariablesEditorLayout layout, int position) {
		this.layout = layout;
		this.position = position;
	}

	@Override
	public final void onSave(Pair pair) {
		layout.updateVariable(position, pair);
	}
}
