/*
 * Forwards each Connection parsed from the hostname editor's URI to
 * HostEditorFragment.applyConnection, with no handling of its own.
 */
package com.server.auditor.ssh.client.editor;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.widget.editors.HostnameEditorLayout;

public final class ConnectionSelectListener implements HostnameEditorLayout.OnUriParsedListener {
	private final HostEditorFragment presenter;

	public ConnectionSelectListener(HostEditorFragment presenter) {
		this.presenter = presenter;
	}

	@Override
	public final void onUriParsed(Connection newConnection) {
		presenter.applyConnection(newConnection);
	}
}
