/*
 * Click listener that passes the clicked view to the parent group layout's onChooserButtonClick,
 * keeping only a final reference to that layout.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

public final class ParentGroupAddClickListener implements android.view.View.OnClickListener {

    private final ParentGroupEditorLayout layout;

    public ParentGroupAddClickListener(ParentGroupEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        layout.onChooserButtonClick(view);
    }
}
