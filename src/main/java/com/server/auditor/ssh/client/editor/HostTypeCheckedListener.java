/*
 * Checked-change listener shared by the SSH and Telnet checkboxes; it carries both title views and
 * hands every change, with the button that changed, to onSectionCheckedChanged, which picks the
 * section by the button's id.
 */
package com.server.auditor.ssh.client.editor;

import android.widget.CompoundButton;
import android.widget.TextView;

public final class HostTypeCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final BaseHostEditFragment fragment;
	private final TextView sshTitleView;
	private final TextView telnetTitleView;

	public HostTypeCheckedListener(BaseHostEditFragment fragment, TextView sshTitleView, TextView telnetTitleView) {
		this.fragment = fragment;
		this.sshTitleView = sshTitleView;
		this.telnetTitleView = telnetTitleView;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		fragment.onSectionCheckedChanged(sshTitleView, telnetTitleView, button, isChecked);
	}
}
