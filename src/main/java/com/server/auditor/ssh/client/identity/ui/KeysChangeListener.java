/*
 * Adapts the key provider's change callback to the fragment's onKeysUpdated. SelectKeyFragment
 * overrides that method with an empty body, so the notification has no effect there.
 */
package com.server.auditor.ssh.client.identity.ui;

import com.server.auditor.ssh.client.keymanager.KeysProvider;

/**
 * Tells the SelectionFragment when KeysProvider reports that keys changed.
 */
public final class KeysChangeListener
        implements KeysProvider.OnKeysChangedListener {

    private final SelectionFragment fragment;

    public KeysChangeListener(SelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onKeysChanged() {
        fragment.onKeysUpdated();
    }
}
