/*
 * Unbinds the knock sequence from its host. A click clears both the fragment's host field and the
 * host picker's selection, then hides the detachHost view found under the root.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

import com.server.auditor.ssh.client.R;

/** The knock editor's detach button: the sequence no longer names a host. */
class DetachHostClickListener implements View.OnClickListener {
    private final PortKnockingFragment fragment;
    private final View root;

    DetachHostClickListener(PortKnockingFragment fragment, View root) {
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public void onClick(View view) {
        fragment.host = null;
        fragment.hostPicker.setSelectedHost(null);
        root.findViewById(R.id.detachHost).setVisibility(View.GONE);
    }
}
