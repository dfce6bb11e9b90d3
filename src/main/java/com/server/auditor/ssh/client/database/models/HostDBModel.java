/*
 * Carries one host row between the database and the app: the cursor constructor reads each column
 * by name, and toContentValues writes the same columns back. The title lives in the label column.
 * The group and config links are row ids held as boxed values, so a missing link can be null.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A host row: address and alias, its group and its SSH and Telnet config rows.
 */
public class HostDBModel extends SyncableModel {

    private String address;
    private String title;
    private Long groupId;
    /**
     * Row id of this host's ssh_config row; telnetConfigId below points into telnet_config in the
     * same way.
     */
    private Long sshConfigId;
    private Long telnetConfigId;
    private String osName;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean backspaceType;

    /**
     * Every own field is set here; only groupId and osName can change afterwards, through their
     * setters.
     */
    public HostDBModel(String address, String title, Long groupId, Long sshConfigId,
                       Long telnetConfigId, String osName, Boolean backspaceType) {
        this.address = address;
        this.title = title;
        this.groupId = groupId;
        this.sshConfigId = sshConfigId;
        this.telnetConfigId = telnetConfigId;
        this.osName = osName;
        this.backspaceType = backspaceType;
    }

    public HostDBModel(Cursor cursor) {
        super(cursor);
        address = getString(cursor, "address");
        title = getString(cursor, "label");
        groupId = getLong(cursor, "group_id");
        sshConfigId = getLong(cursor, "ssh_config_id");
        telnetConfigId = getLong(cursor, "telnet_config_id");
        osName = getString(cursor, "os_name");
        backspaceType = getBoolean(cursor, "backspace_type");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("label", title);
        values.put("group_id", groupId);
        values.put("ssh_config_id", sshConfigId);
        values.put("telnet_config_id", telnetConfigId);
        values.put("os_name", osName);
        // ContentValues keeps the Boolean, which SQLite stores as 1 or 0; a null stays NULL.
        values.put("backspace_type", backspaceType);
        return values;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public Long getTelnetConfigId() {
        return telnetConfigId;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public Boolean getBackspaceType() {
        return backspaceType;
    }
}
