/*
 * Click listener that passes the clicked view to the Mosh layout's openMoshSite, keeping only that
 * layout reference.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

public final class MoshClickListener implements android.view.View.OnClickListener {

    private final MoshEditorLayout layout;

    public MoshClickListener(MoshEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        layout.openMoshSite(view);
    }
}
