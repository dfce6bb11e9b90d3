/*
 * Forwards a view click to the owning list fragment's onActionClick along with the callback
 * captured at construction, so a single listener object carries both the target fragment and the
 * follow-up action.
 */
package com.server.auditor.ssh.client.groups;

import android.view.View;

final public class ActionClickListener implements View.OnClickListener {

    private final BaseListFragment owner;
    private final BaseListFragment.Callback callback;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.owner.onActionClick(this.callback, view);
    }

    public ActionClickListener(BaseListFragment baseListFragment, BaseListFragment.Callback callback) {
        this.owner = baseListFragment;
        this.callback = callback;
    }
}
