/*
 * Deferred task posted by showTelnetSection that checks the Telnet checkbox through checkTelnet.
 */
package com.server.auditor.ssh.client.editor;

public final class ShowTelnetRunnable implements Runnable {
	private final BaseHostEditFragment fragment;

	public ShowTelnetRunnable(BaseHostEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.checkTelnet();
	}
}
