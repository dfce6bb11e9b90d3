/*
 * Callback whose action calls stop on the fragment it was built with, and does nothing more.
 */
package com.server.auditor.ssh.client.groups;

final public class StopCallback implements BaseListFragment.Callback {

    private final BaseListFragment owner;

    @Override // com.server.auditor.ssh.client.groups.BaseListFragment.Callback
    public final void onAction() {
        this.owner.stop();
    }

    public StopCallback(BaseListFragment baseListFragment) {
        this.owner = baseListFragment;
    }
}
