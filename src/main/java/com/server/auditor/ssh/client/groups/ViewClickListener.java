/*
 * Click listener that hands every clicked view to the owning fragment's onViewClick; all branching
 * on which view was clicked happens there.
 */
package com.server.auditor.ssh.client.groups;

import android.view.View;

final public class ViewClickListener implements View.OnClickListener {

    private final BaseListFragment owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.owner.onViewClick(view);
    }

    public ViewClickListener(BaseListFragment baseListFragment) {
        this.owner = baseListFragment;
    }
}
