/*
 * Click listener that passes the clicked view to the parent group layout's onTitleClick, keeping
 * only a final reference to that layout.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

public final class ParentGroupEditClickListener implements android.view.View.OnClickListener {

    private final ParentGroupEditorLayout layout;

    public ParentGroupEditClickListener(ParentGroupEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        layout.onTitleClick(view);
    }
}
