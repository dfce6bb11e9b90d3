/*
 * Models a group row with its title, parent group, and links to its ssh_config and telnet_config
 * rows, converting between a cursor row and content values. Properties passed at creation are held
 * in memory only, and toContentValues never writes them. getCountAllNestedHosts walks the group
 * tree through the app-wide host and group adapters, running two queries per group it visits.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A host group. Its SSH and Telnet settings are rows of their own (ssh_config, telnet_config);
 * the properties given to the constructor are what GroupSaver writes there.
 */
public class GroupDBModel extends SyncableModel {

    private String title;
    private Long parentGroupId;
    private Long sshConfigId;
    private Long telnetConfigId;

    /**
     * Transient, so Java serialization skips them. A model read from a cursor, or built from a
     * title alone, leaves both null.
     */
    private transient SshProperties sshProperties;
    private transient TelnetProperties telnetProperties;

    public GroupDBModel(String title) {
        this.title = title;
    }

    public GroupDBModel(String title, SshProperties sshProperties, TelnetProperties telnetProperties,
                        GroupDBModel parentGroup) {
        this.title = title;
        this.sshProperties = sshProperties;
        this.telnetProperties = telnetProperties;
        // A null parent makes this a top-level group. Otherwise the parent's database id is copied
        // at this moment, so later changes to the parent object are not followed.
        this.parentGroupId = parentGroup != null ? parentGroup.getIdInDatabase() : null;
    }

    public GroupDBModel(Cursor cursor) {
        super(cursor);
        // The title is read from the label column, which toContentValues also writes.
        title = getString(cursor, "label");
        parentGroupId = getLong(cursor, "parent_group_id");
        sshConfigId = getLong(cursor, "ssh_config_id");
        telnetConfigId = getLong(cursor, "telnet_config_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("label", title);
        values.put("parent_group_id", parentGroupId);
        values.put("ssh_config_id", sshConfigId);
        values.put("telnet_config_id", telnetConfigId);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public Long getTelnetConfigId() {
        return telnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }

    public SshProperties getSshProperties() {
        return sshProperties;
    }

    public TelnetProperties getTelnetProperties() {
        return telnetProperties;
    }

    /** The hosts that are not deleted in this group and all its subgroups. */
    public int getCountAllNestedHosts() {
        App app = App.getInstance();
        // Counts the direct hosts, then recurses into each direct subgroup. For example, 2 hosts
        // here plus a subgroup with 3 hosts and an empty sub-subgroup gives 2 + 3 + 0 = 5. The
        // parent links must form a tree, since a cycle would recurse without end.
        int count = app.getHostsDBAdapter().getItemsListByGroupId(idInDatabase).size();
        for (GroupDBModel child : app.getGroupDBAdapter().getItemsListByGroupId(idInDatabase)) {
            count += child.getCountAllNestedHosts();
        }
        return count;
    }
}
