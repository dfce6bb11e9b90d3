/*
 * Maps host rows to Host objects: convertToHost loads each row's SSH and Telnet config rows and
 * its group row by local id, then builds a Host that carries the row's _id as its id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The host table; hosts are also read whole, with their settings and group, as Host.
 */
public class HostsDBAdapter extends DbAdapterAbstract<HostDBModel> {

    public HostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "host");
    }

    @Override
    protected HostDBModel createModel(Cursor cursor) {
        return new HostDBModel(cursor);
    }

    /** The host with the given local id, or null. Its own settings only: no group values. */
    public Host getApplicationModel(long id) {
        // getItemByLocalId does not filter on status, so a host marked deleted is still returned
        // here.
        HostDBModel model = getItemByLocalId(id);
        return model != null ? convertToHost(model) : null;
    }

    /** Every host that is not deleted. */
    public List<Host> getItemsForBaseAdapter() {
        List<Host> hosts = new ArrayList<>();
        // Hosts come in _id order, and each one costs up to three more single-row queries for its
        // configs and group.
        for (HostDBModel model : getItemListWhichNotDeleted()) {
            hosts.add(convertToHost(model));
        }
        return hosts;
    }

    private Host convertToHost(HostDBModel model) {
        App app = App.getInstance();
        SshProperties ssh = model.getSshConfigId() == null ? null
                : app.getSshConfigDBAdapter().getItemByLocalId(model.getSshConfigId()).convertToSshConfig();
        TelnetProperties telnet = model.getTelnetConfigId() == null ? null
                : app.getTelnetConfigDBAdapter().getItemByLocalId(model.getTelnetConfigId()).convertToTelnetConfig();
        // The group is read by local id without a status check, so a group marked deleted is still
        // attached.
        GroupDBModel group = model.getGroupId() == null ? null
                : app.getGroupDBAdapter().getItemByLocalId(model.getGroupId());
        Host host = new Host(model.getAddress(), model.getTitle(), ssh, telnet, null, group,
                model.getOsName(), model.getBackspaceType());
        // Set after construction so that callers can pass the id back to HostsManager.updateHost
        // or getApplicationModel.
        host.setId(model.getIdInDatabase());
        return host;
    }
}
