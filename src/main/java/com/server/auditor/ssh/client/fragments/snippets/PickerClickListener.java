/*
 * Routes clicks to the static HostPickerListFragment.handleClick, passing the stored fragment and
 * the clicked view, so one static handler can serve several instances.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

public final class PickerClickListener implements View.OnClickListener
{
    private final HostPickerListFragment fragment;
    
    public PickerClickListener(final HostPickerListFragment hostPickerListFragment) {
        this.fragment = hostPickerListFragment;
    }
    
    @Override
    public final void onClick(final View view) {
        HostPickerListFragment.handleClick(this.fragment, view);
    }
}
