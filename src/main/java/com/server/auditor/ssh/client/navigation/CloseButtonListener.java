/*
 * Closes the hosting activity with a cancelled result when the close button is clicked.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
	final TeamInvitationSentFragment fragment;

	CloseButtonListener(TeamInvitationSentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View it) {
		// 0 is Activity.RESULT_CANCELED. getActivity() is read again before finishing.
		Activity activity = this.fragment.getActivity();
		// This is null when the fragment is detached, and then neither the result nor finish is
		// applied.
		if (activity != null) {
			activity.setResult(0);
		}

		activity = this.fragment.getActivity();
		if (activity != null) {
			activity.finish();
		}
	}
}
