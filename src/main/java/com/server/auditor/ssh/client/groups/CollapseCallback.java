/*
 * Callback that, when its action fires, calls the static collapse method on the fragment it was
 * built with.
 */
package com.server.auditor.ssh.client.groups;

final public class CollapseCallback implements BaseListFragment.Callback {

    private final BaseListFragment owner;

    @Override // com.server.auditor.ssh.client.groups.BaseListFragment.Callback
    public final void onAction() {
        BaseListFragment.collapse(this.owner);
    }

    public CollapseCallback(BaseListFragment baseListFragment) {
        this.owner = baseListFragment;
    }
}
