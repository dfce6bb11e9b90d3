/*
 * Handles a pick from an item picker. It turns the picked object into a local id, loads that
 * identity from the database along with its SSH key when it has one, and hands a rebuilt Identity
 * to the owning IdentityEditorLayout. The picker is popped from the back stack afterwards, whether
 * or not anything was found.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.settings.terminal.ItemPickerFragment;

class IdentitySelectListener implements ItemPickerFragment.SelectionListener<Object> {
    final IdentityEditorLayout editorLayout;

    IdentitySelectListener(IdentityEditorLayout identityEditorLayout) {
        editorLayout = identityEditorLayout;
    }

    @Override
    public void select(Object obj) {
        // Stays -1 for any other object type, so the lookup runs with -1 and only a non-null
        // result changes the editor.
        long localId = -1;
        if (obj instanceof SshKeyItem) {
            localId = ((SshKeyItem) obj).getItemId();
        } else if (obj instanceof Identity) {
            localId = ((Identity) obj).getId();
        }
        IdentityDBModel itemByLocalId = App.getInstance().getIdentityDBAdapter().getItemByLocalId(localId);
        if (itemByLocalId != null) {
            SshKeyDBModel sshKeyModel;
            // An identity without a key id is rebuilt with a null key model.
            if (itemByLocalId.getSshKeyId() != null) {
                sshKeyModel = App.getInstance().getSshKeyDBAdapter().getItemByLocalId(itemByLocalId.getSshKeyId().longValue());
            } else {
                sshKeyModel = null;
            }
            editorLayout.setIdentity(new Identity(itemByLocalId.getTitle(), itemByLocalId.getUsername(), itemByLocalId.getPassword(), sshKeyModel, itemByLocalId.getIdInDatabase(), true), false, true);
        }
        editorLayout.fragmentManager.popBackStack();
    }
}
