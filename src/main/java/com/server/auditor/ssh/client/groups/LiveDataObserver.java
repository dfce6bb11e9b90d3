/*
 * Observer that casts each emitted value to Boolean and passes it to the fragment's
 * onLiveDataChanged; a non-Boolean value would throw ClassCastException.
 */
package com.server.auditor.ssh.client.groups;

import androidx.lifecycle.Observer;

final public class LiveDataObserver implements Observer {

    private final BaseListFragment owner;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        this.owner.onLiveDataChanged((Boolean) obj);
    }

    public LiveDataObserver(BaseListFragment baseListFragment) {
        this.owner = baseListFragment;
    }
}
