/*
 * Rebuilds a connection from a history row: the address and title go to BaseConnection, the row's
 * type picks which properties object is created, and the port and user name are put back into it.
 * Beside the row id, it keeps the saved host id and the server id.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A connection history entry as a connection: the address, user and port used then.
 */
public class UsedHost extends BaseConnection {

    public static final Parcelable.Creator<UsedHost> CREATOR = new Parcelable.Creator<UsedHost>() {
        @Override
        public UsedHost createFromParcel(Parcel in) {
            return (UsedHost) in.readSerializable();
        }

        @Override
        public UsedHost[] newArray(int size) {
            return new UsedHost[size];
        }
    };

    private final Long hostId;
    private final Long remoteId;

    public UsedHost(LastConnectionDbModel model) {
        super(model.getHost(), model.getTitle(), null, null, null);
        // id is the history row's own id; getHostId reports the saved host instead.
        id = model.getIdInDatabase();
        hostId = model.getHostId();
        remoteId = model.getIdOnServer();
        createdAt = model.getCreatedAt();
        errorMessage = model.getErrorMessage();
        ConnectionRemoteProperties properties = null;
        if (ConnectionType.ssh.name().equals(model.getType())) {
            // The chained assignment fills both the typed field and properties, so the shared port
            // and user step below reaches SSH and Telnet alike.
            properties = sshProperties = new SshProperties();
        } else if (ConnectionType.telnet.name().equals(model.getType())) {
            properties = telnetProperties = new TelnetProperties();
        } else if (ConnectionType.local.name().equals(model.getType())) {
            // A local row keeps only its host, with no port or user set; an unknown type leaves
            // all three properties null.
            localProperties = new LocalProperties(model.getHost());
        }
        if (properties != null) {
            properties.setPort(model.getPort());
            // The identity carries just the user name: no password or key, not visible, and id -1.
            properties.setIdentity(new Identity(model.getUserName(), null, null, false));
        }
    }

    /** The saved host this entry was made for, or null. */
    @Override
    public Long getHostId() {
        return hostId;
    }

    /** True when the entry was made for a saved host. */
    public boolean isHostHistory() {
        return hostId != null;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    /** History rows keep no operating system. */
    public OsModelType getOsModelType() {
        return OsModelType.unknown;
    }
}
