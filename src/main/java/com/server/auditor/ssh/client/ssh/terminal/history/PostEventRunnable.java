/*
 * Stateless shared Runnable that posts a TerminalActivity.UpdateEvent on the app event bus;
 * CommandsPanelFragment posts it through its pager on its first resume.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.utils.EventBus;

public final class PostEventRunnable implements Runnable {
    public static final PostEventRunnable instance = new PostEventRunnable();

    private PostEventRunnable() {
    }

    @Override
    public final void run() {
        EventBus.getInstance().post(new TerminalActivity.UpdateEvent());
    }
}
