package com.server.auditor.ssh.client.models.connections;

import android.os.Parcelable;

import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.models.OsModelType;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.net.URI;

/**
 * Something the app can connect to: a saved host, a history entry or a live session.
 */
public interface Connection extends Parcelable {

    long getId();

    Long getHostId();

    String getHost();

    String getAlias();

    void setAlias(String alias);

    ConnectionType getType();

    ConnectionType2 getHostType();

    SshProperties getSshProperties();

    TelnetProperties getTelnetProperties();

    LocalProperties getLocalProperties();

    SshProperties getSafeSshProperties();

    TelnetProperties getSafeTelnetProperties();

    SshProperties getOrCreateSshPropertiesIfNotExist();

    Boolean getBackspaceType();

    String getColorScheme();

    void setColorScheme(String colorScheme);

    URI getUri();

    Connection cloneConnection();

    /** When the connection was made (history) or its session started, in the sync date format; else null. */
    String getCreatedAt();

    /** Why the connection failed (history), or null. */
    String getErrorMessage();

    /** How the connection went: failed when it has an error message, else unknown (live sessions know more). */
    default ConnectionStatus getConnectionStatus() {
        return getErrorMessage() != null ? ConnectionStatus.failed : ConnectionStatus.unknown;
    }

    /** The operating system shown for the connection; unknown unless a saved host names one. */
    default OsModelType getOsModelType() {
        return OsModelType.unknown;
    }

    /** The file command a terminal opened from the SFTP panes runs, as its title (e.g. "vi a.txt"). */
    void setSftpCommand(String sftpCommand);

    /** Marks a terminal opened to edit a file from the SFTP panes. */
    void setSftpEdit(boolean sftpEdit);

    /** Marks such a terminal as closing once the editor ends. */
    void setQuickSftpEdit(boolean quickSftpEdit);
}
