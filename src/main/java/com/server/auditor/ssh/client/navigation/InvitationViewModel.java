/*
 * Holds the invited email so TeamInvitationSentFragment can read it from the activity-scoped view
 * model.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class InvitationViewModel extends ViewModel  {
	/**
	 * Starts empty and never holds null, because the setter rejects null.
	 */
	private String email = "";

	public final void setEmail(String email) {
		Intrinsics.checkParameterIsNotNull(email, "<set-?>");
		this.email = email;
	}

	public final String getEmail() {
		return this.email;
	}
}
