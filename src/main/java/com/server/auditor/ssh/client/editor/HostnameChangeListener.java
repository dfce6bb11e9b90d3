/*
 * Relays chain state changes from the hostname editor, meaning whether credentials exist and their
 * text, to HostEditorFragment.setCredentials.
 */
package com.server.auditor.ssh.client.editor;

import com.server.auditor.ssh.client.widget.editors.HostnameEditorLayout;

public final class HostnameChangeListener implements HostnameEditorLayout.OnChainStateChangedListener {
	private final HostEditorFragment presenter;

	public HostnameChangeListener(HostEditorFragment presenter) {
		this.presenter = presenter;
	}

	@Override
	public final void onChainStateChanged(boolean hasCredentials, String credentials) {
		presenter.setCredentials(hasCredentials, credentials);
	}
}
