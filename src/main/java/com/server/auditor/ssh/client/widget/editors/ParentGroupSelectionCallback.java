/*
 * Group-select listener that applies the group chosen in GroupSelectFragment to the parent group
 * editor layout through applyParentGroup. It holds only a final reference to that layout.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.groups.GroupSelectFragment;

public final class ParentGroupSelectionCallback implements GroupSelectFragment.GroupSelectListener {

    private final ParentGroupEditorLayout layout;

    public ParentGroupSelectionCallback(ParentGroupEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onGroupSelected(GroupDBModel group) {
        layout.applyParentGroup(group);
    }
}
