/*
 * Closes the hosting activity with a successful result when the return button is clicked.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.view.View;

final class ReturnToTermiusListener implements View.OnClickListener {
	final TeamInvitationSentFragment fragment;

	ReturnToTermiusListener(TeamInvitationSentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View it) {
		// -1 is Activity.RESULT_OK. getActivity() is read again before finishing.
		Activity activity = this.fragment.getActivity();
		// This is null once the fragment is detached, and then the click changes nothing.
		if (activity != null) {
			activity.setResult(-1);
		}

		activity = this.fragment.getActivity();
		if (activity != null) {
			activity.finish();
		}
	}
}
