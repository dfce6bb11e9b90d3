package com.server.auditor.ssh.client.utils.savers;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.HostsManager;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

/**
 * Saves a group with its SSH and Telnet settings, each marked for the next sync. A group with
 * local id -1 is new; any other id is written over, reusing its config rows.
 */
public class GroupSaver {

    public long save(GroupDBModel group) {
        App app = App.getInstance();
        HostsManager hostsManager = app.getHostsManager();
        GroupDBModel old = group.getIdInDatabase() != -1
                ? app.getGroupDBAdapter().getItemByLocalId(group.getIdInDatabase()) : null;
        group.setSshConfigId(hostsManager.saveSshConfig(old != null ? old.getSshConfigId() : null,
                group.getSshProperties()));
        group.setTelnetConfigId(hostsManager.saveTelnetConfig(old != null ? old.getTelnetConfigId() : null,
                group.getTelnetProperties()));
        if (old == null) {
            return app.getGroupApiAdapter().postItem(group);
        }
        group.setIdOnServer(old.getIdOnServer());
        return app.getGroupApiAdapter().putItem(group);
    }
}
