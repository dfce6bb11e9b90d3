/*
 * Relays every Boolean this lifecycle Observer receives to the fragment's onSyncStateChanged
 * without checking it, so a null value reaches the fragment as null.
 */
package com.server.auditor.ssh.client.identity.ui;

import androidx.lifecycle.Observer;

public final class BooleanObserver
        implements Observer<Boolean> {

    private final SelectionFragment fragment;

    public BooleanObserver(SelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Boolean value) {
        fragment.onSyncStateChanged(value);
    }
}
