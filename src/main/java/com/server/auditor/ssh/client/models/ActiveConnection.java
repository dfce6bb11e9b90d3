package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A connection being opened or running, not (yet) a saved host.
 */
public class ActiveConnection extends BaseConnection {

    public static final Parcelable.Creator<ActiveConnection> CREATOR = new Parcelable.Creator<ActiveConnection>() {
        @Override
        public ActiveConnection createFromParcel(Parcel in) {
            return (ActiveConnection) in.readSerializable();
        }

        @Override
        public ActiveConnection[] newArray(int size) {
            return new ActiveConnection[size];
        }
    };

    private Long hostId;
    /** Connecting until the session connects (success) or fails (failed, with its error). */
    private ConnectionStatus connectionStatus = ConnectionStatus.connecting;
    /** The command lines typed into the session, oldest first. */
    private final List<String> historyCommands = new ArrayList<>();

    public ActiveConnection(String host) {
        super(host, null, null, null, null);
    }

    /** The connection of a terminal session: its id is the session's, its host id the saved host's. */
    public ActiveConnection(long sessionId, Connection connection) {
        super(connection.getHost(), connection.getAlias(), connection.getSshProperties(),
                connection.getTelnetProperties(), connection.getLocalProperties());
        id = sessionId;
        Long savedId = connection.getHostId();
        hostId = savedId != null && savedId >= 0 ? savedId : null;
        backspaceType = connection.getBackspaceType();
        createdAt = DateTimeUtils.formatSyncDate(new Date());
    }

    /** The saved host the session was opened for; null for a quick connection. */
    public List<String> getHistoryCommands() {
        return historyCommands;
    }

    @Override
    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus, String errorMessage) {
        this.connectionStatus = connectionStatus;
        this.errorMessage = errorMessage;
    }

    @Override
    public Long getHostId() {
        return hostId;
    }

    /** Sets the SSH settings for ssh, the Telnet settings for telnet. */
    public void setConfig(ConnectionType type, ConnectionRemoteProperties properties) {
        if (type == ConnectionType.ssh) {
            sshProperties = (SshProperties) properties;
        } else if (type == ConnectionType.telnet) {
            telnetProperties = (TelnetProperties) properties;
        }
    }
}
