/*
 * Function that takes a team-creation result and hands it to a new TeamInviteCoroutine in the
 * stored scope. The coroutine also gets the activity, progress helper and team name this callback
 * carries.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

final class TeamCreationCallback extends Lambda implements Function1 {
	final TeamCreationActivity activity;
	final CoroutineScope scope;
	final ProgressDialogHelper presenter;
	final String teamName;

	TeamCreationCallback(TeamCreationActivity activity, CoroutineScope scope, ProgressDialogHelper presenter, String teamName) {
		super(1);
		this.activity = activity;
		this.scope = scope;
		this.presenter = presenter;
		this.teamName = teamName;
	}

	public final void onResult(boolean isSuccess) {
		// Each call launches a fresh coroutine, and the success flag is passed through unchanged.
		new TeamInviteCoroutine(this, isSuccess).launchIn(this.scope);
	}

	@Override
	public Object invoke(Object result) {
		// Unboxing the result throws NullPointerException if it is null.
		this.onResult((Boolean) result);
		return Unit.INSTANCE;
	}
}
