/*
 * Bridges a popup menu click to the host connection menu handler and adds the context captured at
 * construction. The handler's boolean result is returned as is, and it tells the popup menu
 * whether the click was consumed.
 */
package com.server.auditor.ssh.client.groups;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

final public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    private final HostsAdapter.HostConnectionMenuListener handler;
    private final Context context;

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return this.handler.onMenuItemSelected(this.context, menuItem);
    }

    public MenuItemClickListener(HostsAdapter.HostConnectionMenuListener hostConnectionMenuListener, Context context) {
        this.handler = hostConnectionMenuListener;
        this.context = context;
    }
}
