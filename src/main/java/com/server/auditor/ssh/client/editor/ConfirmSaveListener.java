package com.server.auditor.ssh.client.editor;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.ui.editor.events.GroupChangedEvent;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.savers.GroupSaver;

/**
 * Saves the prepared group, closes the editor and tells of the change when the duplicate dialog
 * reports a click; the button index is not checked.
 */
class ConfirmSaveListener implements DialogInterface.OnClickListener {
    final GroupEditorFragment owner;
    final GroupSaver groupSaver;
    final GroupDBModel group;

    ConfirmSaveListener(GroupEditorFragment owner, GroupSaver groupSaver, GroupDBModel group) {
        this.owner = owner;
        this.groupSaver = groupSaver;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        groupSaver.save(group);
        owner.getActivity().getSupportFragmentManager().popBackStack();
        EventBus.getInstance().post(new GroupChangedEvent(group));
    }
}
