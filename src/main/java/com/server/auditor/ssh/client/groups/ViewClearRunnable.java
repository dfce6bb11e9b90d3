/*
 * Deferred task that, when run, asks the path view to enable transitions on the container captured
 * at construction, so the work can be posted to run later.
 */
package com.server.auditor.ssh.client.groups;

import android.view.ViewGroup;

final public class ViewClearRunnable implements Runnable {

    private final GroupPathView owner;
    private final ViewGroup container;

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.enableTransitions(this.container);
    }

    public ViewClearRunnable(GroupPathView groupPathView, ViewGroup viewGroup) {
        this.owner = groupPathView;
        this.container = viewGroup;
    }
}
