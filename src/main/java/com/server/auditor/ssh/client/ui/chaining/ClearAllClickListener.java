/*
 * Click handler for the clear-all button that carries the host picker and the expandable layout,
 * so onClearAllClicked can empty the chain, refresh the picker's existing hosts and the connection
 * text, collapse the layout and hide the button.
 */
package com.server.auditor.ssh.client.ui.chaining;

import android.view.View;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerView;

public final class ClearAllClickListener implements View.OnClickListener {
	private final ChainingHostsFragment fragment;
	private final HostPickerView hostPicker;
	private final ExpandableLinearLayout expandableLayout;

	public ClearAllClickListener(ChainingHostsFragment fragment, HostPickerView hostPicker, ExpandableLinearLayout expandableLayout) {
		this.fragment = fragment;
		this.hostPicker = hostPicker;
		this.expandableLayout = expandableLayout;
	}

	@Override
	public final void onClick(View view) {
		fragment.onClearAllClicked(hostPicker, expandableLayout, view);
	}
}
