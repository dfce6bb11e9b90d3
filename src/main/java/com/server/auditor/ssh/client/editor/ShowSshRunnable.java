/*
 * Deferred task posted by showSshSection that checks the SSH checkbox through checkSsh.
 */
package com.server.auditor.ssh.client.editor;

public final class ShowSshRunnable implements Runnable {
	private final BaseHostEditFragment fragment;

	public ShowSshRunnable(BaseHostEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.checkSsh();
	}
}
