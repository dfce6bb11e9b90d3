/*
 * Bridges the host picker to PortKnockingFragment: it keeps only the fragment given at
 * construction and does no filtering, so each pick reaches the fragment as delivered.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerContract;

/**
 * Adapts the host picker callback, passing the picked host unchanged to
 * PortKnockingFragment.setHost.
 */
public final class HostSelectListener implements HostPickerContract.HostPickedListener
{
    private final PortKnockingFragment fragment;
    
    public HostSelectListener(final PortKnockingFragment snippetFragment) {
        this.fragment = snippetFragment;
    }
    
    @Override
    public final void onHostPicked(final Host host) {
        this.fragment.setHost(host);
    }
}
