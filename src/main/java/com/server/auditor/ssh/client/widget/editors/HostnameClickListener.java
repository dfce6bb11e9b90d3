/*
 * Click listener that passes the clicked view to the hostname layout's openLocalHostsSearch,
 * keeping only a final reference to that layout.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

public final class HostnameClickListener implements android.view.View.OnClickListener {

    private final HostnameEditorLayout layout;

    public HostnameClickListener(HostnameEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        layout.openLocalHostsSearch(view);
    }
}
