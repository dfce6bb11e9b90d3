/*
 * Binds one password toggle to its field and request code, so the single handler onPassLockClicked
 * serves both the SSH and the Telnet toggle; the request code comes back in onActivityResult to
 * choose which field to reveal.
 */
package com.server.auditor.ssh.client.editor;

import android.view.View;
import android.widget.ToggleButton;

import com.rengwuxian.materialedittext.MaterialEditText;

public final class PassLockClickListener implements View.OnClickListener {
	private final BaseHostEditFragment fragment;
	private final ToggleButton passLockButton;
	private final int requestCode;
	private final MaterialEditText passwordField;

	public PassLockClickListener(BaseHostEditFragment fragment, ToggleButton passLockButton, int requestCode, MaterialEditText passwordField) {
		this.fragment = fragment;
		this.passLockButton = passLockButton;
		this.requestCode = requestCode;
		this.passwordField = passwordField;
	}

	@Override
	public final void onClick(View view) {
		fragment.onPassLockClicked(passLockButton, requestCode, passwordField, view);
	}
}
