package com.server.auditor.ssh.client.ui.editor.events;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

/** Posted on the event bus after a group was saved from its editor. */
public class GroupChangedEvent {
    public final GroupDBModel group;

    public GroupChangedEvent(GroupDBModel group) {
        this.group = group;
    }
}
