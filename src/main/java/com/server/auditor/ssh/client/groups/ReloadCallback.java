/*
 * Callback whose action simply asks the fragment it was built with to reload its content, holding
 * no other state.
 */
package com.server.auditor.ssh.client.groups;

final public class ReloadCallback implements BaseListFragment.Callback {

    private final BaseListFragment owner;

    @Override // com.server.auditor.ssh.client.groups.BaseListFragment.Callback
    public final void onAction() {
        this.owner.reload();
    }

    public ReloadCallback(BaseListFragment baseListFragment) {
        this.owner = baseListFragment;
    }
}
