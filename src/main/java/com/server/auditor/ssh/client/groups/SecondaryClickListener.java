/*
 * Click listener that passes the clicked view to the fragment's onSecondaryViewClick, which keeps
 * these clicks apart from those sent to onViewClick.
 */
package com.server.auditor.ssh.client.groups;

import android.view.View;

final public class SecondaryClickListener implements View.OnClickListener {

    private final BaseListFragment owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.owner.onSecondaryViewClick(view);
    }

    public SecondaryClickListener(BaseListFragment baseListFragment) {
        this.owner = baseListFragment;
    }
}
