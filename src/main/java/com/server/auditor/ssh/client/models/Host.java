/*
 * Represents a saved host: the connection fields from BaseConnection plus its group, a stored OS
 * name and a use count worked out on demand. getUseCounter asks the connection history once and
 * caches the answer, while getHeaderText and getReadableHostname pick what to show from the alias,
 * address and SSH or Telnet user and port.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.utils.ClientUtils;

/**
 * A saved host with its group.
 */
public class Host extends BaseConnection {

    public static final Parcelable.Creator<Host> CREATOR = new Parcelable.Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            // Expects the parcel to hold the host as one serialized object; a subclass with its
            // own parcel layout, such as HostBucketWrapper, needs its own creator.
            return (Host) in.readSerializable();
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };

    private GroupDBModel group;
    private String osModelType;
    /**
     * Transient, so it is left out of serialization; a host read back from a parcel counts again
     * on first use.
     */
    private transient Integer useCounter;

    public Host(String host) {
        super(host, null, null, null, null);
    }

    public Host(String host, String alias, LocalProperties localProperties) {
        super(host, alias, null, null, localProperties);
    }

    public Host(String host, String alias, SshProperties sshProperties,
                TelnetProperties telnetProperties, LocalProperties localProperties,
                GroupDBModel group, Boolean backspaceType) {
        // No OS name is passed, so getOsModelType gives unknown.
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

    /** How many times the host was connected to: its entries in this device's history (read once). */
    public int getUseCounter() {
        if (useCounter == null) {
            // A host id of zero or less (not saved) counts as 0 without a query; the count is
            // cached, so entries added later do not change it on this instance.
            useCounter = getHostId() > 0 ? App.getInstance().getLastConnectionDbAdapter().getUseCount(getHostId()) : 0;
        }
        return useCounter;
    }

    public GroupDBModel getGroup() {
        return group;
    }

    public String getOsName() {
        return osModelType;
    }

    public OsModelType getOsModelType() {
        // Matching ignores case: "Linux" gives linux, and a null name gives unknown.
        return OsModelType.fromName(osModelType);
    }

    /** The alias, or the address when there is none. */
    public String getHeaderText() {
        return TextUtils.isEmpty(alias) ? host : alias;
    }

    /** The address as user@host:port (the user and a default port left out). */
    public String getReadableHostname() {
        // SSH settings win over Telnet; with neither, only the bare address is shown.
        ConnectionRemoteProperties properties = sshProperties != null ? sshProperties : telnetProperties;
        return properties == null ? host
                : ClientUtils.formatHostAddress(host, properties.getUser(), properties.getPort());
    }
}
