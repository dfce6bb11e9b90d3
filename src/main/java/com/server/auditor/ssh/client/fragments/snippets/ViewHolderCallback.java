/*
 * Adapts OnStartDragListener to PortKnockingFragment: each onStartDrag request passes the view
 * holder straight to the fragment's startDrag, keeping only the fragment reference.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewHolderCallback implements OnStartDragListener
{
    private final PortKnockingFragment fragment;
    
    public ViewHolderCallback(final PortKnockingFragment snippetFragment) {
        this.fragment = snippetFragment;
    }
    
    @Override
    public final void onStartDrag(final RecyclerView.ViewHolder viewHolder) {
        this.fragment.startDrag(viewHolder);
    }
}
