/*
 * Click listener that passes the clicked view to the chaining hosts editor layout's onHeaderClick,
 * keeping only a final reference to that layout.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

public final class ChainingHostsThirdClickListener implements android.view.View.OnClickListener {

    private final ChainingHostsEditorLayout layout;

    public ChainingHostsThirdClickListener(ChainingHostsEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        layout.onHeaderClick(view);
    }
}
