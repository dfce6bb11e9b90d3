/*
 * Click listener for both section headers that passes the clicked view to onHeadClicked, which
 * toggles the matching checkbox by id.
 */
package com.server.auditor.ssh.client.editor;

import android.view.View;

public final class HostTypeHeadClickListener implements View.OnClickListener {
	private final BaseHostEditFragment fragment;

	public HostTypeHeadClickListener(BaseHostEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.onHeadClicked(view);
	}
}
