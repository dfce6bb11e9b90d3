/*
 * Handles a key pick from an item picker. It turns the picked SshKeyItem or Identity into a local
 * id, loads that SSH key from the database and passes it to the owning IdentityEditorLayout's
 * updateKeyState. The picker is popped from the back stack even when nothing is found.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.settings.terminal.ItemPickerFragment;

class KeySelectListener implements ItemPickerFragment.SelectionListener<Object> {
    final IdentityEditorLayout editorLayout;

    KeySelectListener(IdentityEditorLayout identityEditorLayout) {
        editorLayout = identityEditorLayout;
    }

    @Override
    public void select(Object obj) {
        // Stays -1 for other types, and only a non-null lookup result reaches the editor.
        long localId = -1;
        if (obj instanceof SshKeyItem) {
            localId = ((SshKeyItem) obj).getItemId();
        } else if (obj instanceof Identity) {
            localId = ((Identity) obj).getId();
        }
        SshKeyDBModel itemByLocalId = App.getInstance().getSshKeyDBAdapter().getItemByLocalId(localId);
        if (itemByLocalId != null) {
            editorLayout.updateKeyState(itemByLocalId, false, true, "");
        }
        editorLayout.fragmentManager.popBackStack();
    }
}
