/*
 * Holds the fields every connection shares (address, alias, SSH, Telnet and local settings,
 * backspace mode, colour scheme, creation time, error text) and derives from them the connection
 * type, the URI and the settings a terminal uses. Which settings objects are non-null decides the
 * type, and SSH settings take precedence over Telnet ones for the colour scheme and the URI.
 * Parcelling and cloneConnection both go through Java serialization, so every field, settings
 * classes included, has to be serializable for them to work.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.connections.ConnectionType2;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.utils.ConnectionUri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;

/**
 * The address, alias and per-protocol settings every connection has. Parcelled whole (the
 * fields are plain values), so a subclass only adds a CREATOR.
 */
public abstract class BaseConnection implements Connection, Serializable {

    /**
     * -1 until setId or a subclass gives a real id.
     */
    protected long id = -1;
    protected String host;
    protected String alias;
    protected SshProperties sshProperties;
    protected TelnetProperties telnetProperties;
    protected LocalProperties localProperties;
    protected Boolean backspaceType;
    /**
     * Used only when there are neither SSH nor Telnet settings to carry a scheme.
     */
    protected String colorScheme;
    protected String createdAt;
    protected String errorMessage;

    /**
     * The remaining fields keep their defaults (id -1, the rest null) until a subclass or setter
     * fills them.
     */
    protected BaseConnection(String host, String alias, SshProperties sshProperties,
                             TelnetProperties telnetProperties, LocalProperties localProperties) {
        this.host = host;
        this.alias = alias;
        this.sshProperties = sshProperties;
        this.telnetProperties = telnetProperties;
        this.localProperties = localProperties;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The saved host this connection belongs to. */
    @Override
    public Long getHostId() {
        return id;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public ConnectionType getType() {
        // SSH is checked first: SSH plus Telnet gives both_ssh_telnet; with none of the three
        // settings the type is none.
        if (sshProperties != null) {
            return telnetProperties != null ? ConnectionType.both_ssh_telnet : ConnectionType.ssh;
        }
        if (telnetProperties != null) {
            return ConnectionType.telnet;
        }
        return localProperties != null ? ConnectionType.local : ConnectionType.none;
    }

    @Override
    public ConnectionType2 getHostType() {
        // Local settings make it local even when SSH settings are also set; everything else,
        // including no settings at all, is remote.
        return localProperties != null ? ConnectionType2.local : ConnectionType2.remote;
    }

    @Override
    public SshProperties getSshProperties() {
        return sshProperties;
    }

    public void setSshProperties(SshProperties sshProperties) {
        this.sshProperties = sshProperties;
    }

    @Override
    public TelnetProperties getTelnetProperties() {
        return telnetProperties;
    }

    public void setTelnetProperties(TelnetProperties telnetProperties) {
        this.telnetProperties = telnetProperties;
    }

    @Override
    public LocalProperties getLocalProperties() {
        return localProperties;
    }

    /** The SSH settings, or empty ones when there are none. */
    @Override
    public SshProperties getSafeSshProperties() {
        // The fallback is a new object on each call and is not stored, so changes to it are lost;
        // getOrCreateSshPropertiesIfNotExist keeps them.
        return sshProperties != null ? sshProperties : new SshProperties();
    }

    /** The Telnet settings, or empty ones when there are none. */
    @Override
    public TelnetProperties getSafeTelnetProperties() {
        return telnetProperties != null ? telnetProperties : new TelnetProperties();
    }

    @Override
    public SshProperties getOrCreateSshPropertiesIfNotExist() {
        // The new settings are stored, so getType and getUri count SSH from then on.
        if (sshProperties == null) {
            sshProperties = new SshProperties();
        }
        return sshProperties;
    }

    @Override
    public Boolean getBackspaceType() {
        return backspaceType;
    }

    /** The colour scheme of the SSH (else Telnet) settings; a local shell keeps its own. */
    @Override
    public String getColorScheme() {
        // SSH settings if any, else Telnet; the own field applies only when both are null.
        ConnectionProperties properties = getTerminalProperties();
        return properties != null ? properties.getColorScheme() : colorScheme;
    }

    @Override
    public void setColorScheme(String colorScheme) {
        ConnectionProperties properties = getTerminalProperties();
        // Writes where getColorScheme reads, so a set followed by a get returns the same value.
        if (properties != null) {
            properties.setColorScheme(colorScheme);
        } else {
            this.colorScheme = colorScheme;
        }
    }

    private ConnectionProperties getTerminalProperties() {
        return sshProperties != null ? sshProperties : telnetProperties;
    }

    /** ssh://user@host:port or telnet://user@host:port; null for a local shell. */
    @Override
    public URI getUri() {
        // SSH wins when both are set; sshUri takes user then host, while telnetUri takes host then
        // user.
        if (sshProperties != null) {
            return ConnectionUri.sshUri(sshProperties.getUser(), host, sshProperties.getPort());
        }
        return telnetProperties != null
                ? ConnectionUri.telnetUri(host, telnetProperties.getUser(), telnetProperties.getPort()) : null;
    }

    /** A deep copy, settings included. */
    @Override
    public Connection cloneConnection() {
        // Writes the object to memory and reads it back, so nested settings are copied too; a
        // non-serializable field ends in IllegalStateException.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new ObjectOutputStream(bytes).writeObject(this);
            return (Connection) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    private String sftpCommand;
    private boolean sftpEdit;
    private boolean quickSftpEdit;

    @Override
    public void setSftpCommand(String sftpCommand) {
        this.sftpCommand = sftpCommand;
    }

    @Override
    public void setSftpEdit(boolean sftpEdit) {
        this.sftpEdit = sftpEdit;
    }

    @Override
    public void setQuickSftpEdit(boolean quickSftpEdit) {
        this.quickSftpEdit = quickSftpEdit;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the object whole; a subclass's CREATOR reads it back with readSerializable and a
        // cast, as ActiveConnection's does.
        dest.writeSerializable(this);
    }
}
