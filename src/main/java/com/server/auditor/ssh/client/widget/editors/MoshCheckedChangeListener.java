/*
 * Checked-change listener that passes the toggled button and its new checked state to the Mosh
 * layout's onUseMoshChanged, holding only that layout reference.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.widget.CompoundButton;

public final class MoshCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    private final MoshEditorLayout layout;

    public MoshCheckedChangeListener(MoshEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        layout.onUseMoshChanged(compoundButton, checked);
    }
}
