package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A saved host with its group.
 */
public class Host extends BaseConnection {

    public static final Parcelable.Creator<Host> CREATOR = new Parcelable.Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            return (Host) in.readSerializable();
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };

    private GroupDBModel group;
    private String osModelType;

    public Host(String host) {
        super(host, null, null, null, null);
    }

    public Host(String host, String alias, LocalProperties localProperties) {
        super(host, alias, null, null, localProperties);
    }

    public Host(String host, String alias, SshProperties sshProperties,
                TelnetProperties telnetProperties, LocalProperties localProperties,
                GroupDBModel group, Boolean backspaceType) {
        this(host, alias, sshProperties, telnetProperties, localProperties, group, null,
                backspaceType);
    }

    public Host(String host, String alias, SshProperties sshProperties,
                TelnetProperties telnetProperties, LocalProperties localProperties,
                GroupDBModel group, String osModelType, Boolean backspaceType) {
        super(host, alias, sshProperties, telnetProperties, localProperties);
        this.group = group;
        this.osModelType = osModelType;
        this.backspaceType = backspaceType;
    }

    public GroupDBModel getGroup() {
        return group;
    }

    public String getOsName() {
        return osModelType;
    }
}
