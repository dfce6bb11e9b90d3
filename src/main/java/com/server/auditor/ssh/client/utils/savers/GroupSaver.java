package com.server.auditor.ssh.client.utils.savers;

import android.content.Context;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.HostsManager;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

/**
 * Saves a group with its SSH and Telnet settings, each marked for the next sync. A group with
 * local id -1 is new; any other id is written over, reusing its config rows.
 */
public class GroupSaver {

    private final Runnable onSaved;
    private final SyncServiceHelper syncServiceHelper;

    public GroupSaver() {
        this(null, null, null);
    }

    /** onSaved runs after each save; the helper, when given, then sends the saved rows. */
    public GroupSaver(Context context, Runnable onSaved, SyncServiceHelper syncServiceHelper) {
        this.onSaved = onSaved;
        this.syncServiceHelper = syncServiceHelper;
    }

    public long save(GroupDBModel group) {
        App app = App.getInstance();
        HostsManager hostsManager = app.getHostsManager();
        GroupDBModel old = group.getIdInDatabase() != -1
                ? app.getGroupDBAdapter().getItemByLocalId(group.getIdInDatabase()) : null;
        group.setSshConfigId(hostsManager.saveSshConfig(old != null ? old.getSshConfigId() : null,
                group.getSshProperties()));
        group.setTelnetConfigId(hostsManager.saveTelnetConfig(old != null ? old.getTelnetConfigId() : null,
                group.getTelnetProperties()));
        long id;
        if (old == null) {
            id = app.getGroupApiAdapter().postItem(group);
        } else {
            group.setIdOnServer(old.getIdOnServer());
            id = app.getGroupApiAdapter().putItem(group);
        }
        if (onSaved != null) {
            onSaved.run();
        }
        if (syncServiceHelper != null) {
            syncServiceHelper.startFullSync();
        }
        return id;
    }
}
