/*
 * Relays observer updates to KnownHostsListFragment.onStatusChanged, casting each incoming value
 * to Boolean.
 */
package com.server.auditor.ssh.client.knownhosts;

import androidx.lifecycle.Observer;

public final class BooleanObserver implements Observer {

    private final KnownHostsListFragment fragment;

    public BooleanObserver(KnownHostsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object _booleanHolder) {
        // A non-Boolean value makes this cast throw ClassCastException; null passes through to the
        // fragment unchanged.
        Boolean _holder = (Boolean) _booleanHolder;
        this.fragment.onStatusChanged(_holder);
    }
    
}
