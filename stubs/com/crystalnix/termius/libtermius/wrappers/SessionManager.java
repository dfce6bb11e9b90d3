// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.callbacks.SessionEventListener;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.events.session.SessionConnectedEvent;
import com.server.auditor.ssh.client.events.session.SessionCreatedEvent;
import com.server.auditor.ssh.client.events.session.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.history.HistoryUpdateEvent;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.sessions.SessionListener;
import com.server.auditor.ssh.client.session.snippets.SnippetExecutionResult;
import com.server.auditor.ssh.client.terminal.connection.TerminalConnectionHolder;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.EventBus;

import com.crystalnix.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.crystalnix.termius.libtermius.wrappers.sftp.SftpSessionTransport;

import core.ssh.lib.sessions.model.type.SessionType;
import lib.terminal.core.session.TerminalSession;
import lib.terminal.core.session.transport.LocalTransport;
import lib.terminal.core.session.transport.MoshTransport;
import lib.terminal.core.session.transport.SessionTransport;
import lib.terminal.core.session.transport.SshTransport;
import lib.terminal.core.session.transport.TelnetTransport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The open terminal sessions, by session id (which is also their ActiveConnection's id). Sessions
 * connect in the background; their connect and end are posted on the app's event bus.
 */
public class SessionManager {

    /** Posted when the session list is ready to be read again. */
    public static class OnSessionStorageServiceConnectedEvent {
    }

    private static final SessionManager INSTANCE = new SessionManager();
    private static final String MACHINE_SHELL = "/bin/sh";

    private final Map<Integer, TerminalConnectionHolder> terminalSessions = new LinkedHashMap<>();
    /** The running port forwarding rules, by the rule's id in the database. */
    private final Map<Integer, PortForwardingSession> pfSessions = new LinkedHashMap<>();
    /** The open SFTP sessions, by the id of the connection they were opened for. */
    private final Map<Integer, FileSystemSession> sftpSessions = new LinkedHashMap<>();
    /** The snippet runs' results, by session id; kept after their session is closed. */
    private final Map<Integer, SnippetExecutionResult> snippetResults = new LinkedHashMap<>();
    private int nextId = 1;
    private SessionEventListener eventListener;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes a session for the connection, starts connecting it and returns its id. Once connected,
     * the SSH settings' startup snippet (if any) is typed into it and submitted.
     */
    public synchronized int startTerminalSession(Connection connection) {
        return startTerminalSession(connection, null);
    }

    /**
     * As startTerminalSession, for a snippet run: the exit code the shell reports is kept as the
     * session's SnippetExecutionResult; a session that ends or fails without one reports 255.
     */
    public synchronized int startSnippetTerminalSession(Connection connection) {
        SnippetExecutionResult result = new SnippetExecutionResult();
        int id = startTerminalSession(connection, result);
        snippetResults.put(id, result);
        return id;
    }

    private int startTerminalSession(Connection connection, SnippetExecutionResult result) {
        int id = nextId++;
        ActiveConnection activeConnection = new ActiveConnection(id, connection);
        TerminalSession session = new TerminalSession(id, activeConnection, createTransport(connection),
                charsetOf(connection));
        session.addListener(new TerminalSession.Listener() {
            @Override
            public void onConnected(TerminalSession s) {
                SshProperties ssh = connection.getSshProperties();
                if (ssh != null && ssh.getStartupSnippet() != null && ssh.getStartupSnippet().getScript() != null) {
                    s.write(ssh.getStartupSnippet().getScript() + "\n");
                }
                activeConnection.setConnectionStatus(ConnectionStatus.success, null);
                EventBus.getInstance().post(new SessionConnectedEvent(SessionType.Terminal, id));
            }

            @Override
            public void onOutput(TerminalSession s) {
                Integer exitCode = s.getEmulator().getSnippetExitCode();
                if (result != null && exitCode != null && result.getExitCode() == -1) {
                    result.setExitCode(exitCode);
                }
            }

            @Override
            public void onDisconnected(TerminalSession s, String error) {
                if (result != null && result.getExitCode() == -1) {
                    result.setExitCode(255);
                }
                if (error != null) {
                    activeConnection.setConnectionStatus(ConnectionStatus.failed, error);
                    EventBus.getInstance().post(new HistoryUpdateEvent());
                }
                EventBus.getInstance().post(new SessionDisconnectedEvent(SessionType.Terminal, id));
            }
        });
        terminalSessions.put(id, new TerminalConnectionHolder(activeConnection, session));
        EventBus.getInstance().post(new SessionCreatedEvent(activeConnection));
        recordHistory(connection);
        session.start();
        return id;
    }

    /** Told when the sessions should end, and when the app should sync (a history entry waits). */
    public void setSessionEventListener(SessionEventListener listener) {
        eventListener = listener;
    }

    /**
     * Each session started is kept as an entry of the device's connection history, marked for the
     * sync, and the app is asked to sync.
     */
    private void recordHistory(Connection connection) {
        ConnectionType type = connection.getType() == ConnectionType.both_ssh_telnet ? ConnectionType.ssh : connection.getType();
        ConnectionRemoteProperties remote = type == ConnectionType.telnet
                ? connection.getTelnetProperties() : connection.getSshProperties();
        String host = type == ConnectionType.local && connection.getLocalProperties() != null
                ? connection.getLocalProperties().getLocalPath() : connection.getHost();
        LastConnectionDbModel entry = new LastConnectionDbModel(connection.getHostId(), host,
                connection.getAlias(), remote != null ? remote.getUser() : null, remote != null ? remote.getPort() : null,
                type.name(), DateTimeUtils.formatSyncDate(new Date()), null);
        entry.setStatus(SyncableModel.STATUS_CHANGED);
        entry.setUpdatedAtTime(entry.getCreatedAt());
        App.getInstance().getLastConnectionDbAdapter().add(entry);
        if (eventListener != null) {
            eventListener.onSyncRequested();
        }
    }

    private static SessionTransport createTransport(Connection connection) {
        ConnectionType type = connection.getType();
        if (type == ConnectionType.ssh || type == ConnectionType.both_ssh_telnet) {
            SshProperties ssh = connection.getSshProperties();
            if (Boolean.TRUE.equals(ssh.isUseMosh())) {
                return new MoshTransport();
            }
            SshKeyDBModel key = ssh.getSshKey();
            return new SshTransport(connection.getHost(), ssh.getPortOrDefaultValue(), ssh.getUser(),
                    ssh.getPassword(), key != null ? key.getPrivateKey() : null,
                    key != null ? key.getPassphrase() : null);
        }
        if (type == ConnectionType.telnet) {
            return new TelnetTransport(connection.getHost(),
                    connection.getTelnetProperties().getPortOrDefaultValue());
        }
        // A local shell: the saved path when this machine has it, else this machine's shell.
        String path = connection.getLocalProperties() != null ? connection.getLocalProperties().getLocalPath() : null;
        return new LocalTransport(path != null && new File(path).canExecute() ? path : MACHINE_SHELL);
    }

    private static Charset charsetOf(Connection connection) {
        ConnectionRemoteProperties properties = connection.getSshProperties() != null
                ? connection.getSshProperties() : connection.getTelnetProperties();
        String name = properties != null ? properties.getCharset() : null;
        return name != null && Charset.isSupported(name) ? Charset.forName(name) : StandardCharsets.UTF_8;
    }

    public synchronized TerminalConnectionHolder getTerminalConnectionHolder(int id) {
        return terminalSessions.get(id);
    }

    /** The snippet run's result in that session, or null for a session that runs no snippet. */
    public synchronized SnippetExecutionResult getSnippetExecutionResult(int id) {
        return snippetResults.get(id);
    }

    public synchronized TerminalSession getTerminalSession(int id) {
        TerminalConnectionHolder holder = terminalSessions.get(id);
        return holder != null ? holder.getSession() : null;
    }

    public synchronized ActiveConnection getActiveConnection(int id) {
        TerminalConnectionHolder holder = terminalSessions.get(id);
        return holder != null ? holder.getActiveConnection() : null;
    }

    /** The open sessions' connections, oldest first. */
    public synchronized List<ActiveConnection> getActiveTerminalConnection() {
        List<ActiveConnection> connections = new ArrayList<>();
        for (TerminalConnectionHolder holder : terminalSessions.values()) {
            connections.add(holder.getActiveConnection());
        }
        return connections;
    }

    public synchronized Collection<Integer> getTerminalSessionIds() {
        return new ArrayList<>(terminalSessions.keySet());
    }

    /** Closes the session; with remove it also leaves the list, else it stays as disconnected. */
    public void disconnectTerminalSession(int id, boolean remove) {
        TerminalConnectionHolder holder;
        synchronized (this) {
            holder = remove ? terminalSessions.remove(id) : terminalSessions.get(id);
        }
        if (holder != null) {
            holder.getSession().close();
            EventBus.getInstance().post(new OnSessionStorageServiceConnectedEvent());
        }
    }

    /** Closes every session opened for the saved host. */
    public void disconnectTerminalSession(Host host) {
        for (ActiveConnection connection : getActiveTerminalConnection()) {
            if (connection.getHostId() != null && connection.getHostId().equals(host.getId())) {
                disconnectTerminalSession((int) connection.getId(), true);
            }
        }
    }

    public void disconnectAllTerminalSessions() {
        for (int id : getTerminalSessionIds()) {
            disconnectTerminalSession(id, true);
        }
    }

    public void disconnectAllSessions() {
        disconnectAllTerminalSessions();
        for (int id : getPFSessionsIds()) {
            disconnectPFSession(id);
        }
        List<Integer> sftpIds;
        synchronized (this) {
            sftpIds = new ArrayList<>(sftpSessions.keySet());
        }
        for (int id : sftpIds) {
            disconnectSftpSession(id);
        }
    }

    /**
     * Starts the rule over an SSH session of the host's connection, in the background; onChange
     * runs (on that thread) once the rule runs or failed to start.
     */
    public void startPFSession(RuleDBModel rule, Connection connection, Runnable onChange) {
        SshProperties ssh = connection.getSshProperties();
        SshKeyDBModel key = ssh.getSshKey();
        PortForwardingSession session = new PortForwardingSession(rule);
        Thread thread = new Thread(() -> {
            try {
                session.open(connection.getHost(), ssh.getPortOrDefaultValue(), ssh.getUser(), ssh.getPassword(),
                        key != null ? key.getPrivateKey() : null, key != null ? key.getPassphrase() : null);
                PortForwardingSession previous;
                synchronized (this) {
                    previous = pfSessions.put((int) rule.getIdInDatabase(), session);
                }
                if (previous != null) {
                    previous.close();
                }
            } catch (IOException | RuntimeException e) {
                // not started: the rule stays stopped
            }
            onChange.run();
        });
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized Collection<Integer> getPFSessionsIds() {
        return new ArrayList<>(pfSessions.keySet());
    }

    public void disconnectPFSession(long id) {
        PortForwardingSession session;
        synchronized (this) {
            session = pfSessions.remove((int) id);
        }
        if (session != null) {
            session.close();
        }
    }

    /** Closes the sessions to other machines, leaving local shells open. */
    public void disconnectAllRemoteSessions() {
        for (ActiveConnection connection : getActiveTerminalConnection()) {
            if (connection.getType() != ConnectionType.local) {
                disconnectTerminalSession((int) connection.getId(), true);
            }
        }
    }

    public synchronized FileSystemSession getLibTermiusSftpSession(int id) {
        return sftpSessions.get(id);
    }

    /**
     * Opens an SFTP session over SSH for the connection, in the background, and keeps it under id;
     * the listener hears of it on that thread. Error code 1: the connection has no SSH settings
     * (Telnet has no file transfer); 2: connecting or logging in failed.
     */
    public void connectSftpSession(Connection connection, int id, SessionListener listener) {
        if (connection instanceof BaseConnection) {
            TerminalConnectionManager.mergeGroupConfig((BaseConnection) connection);
        }
        Thread thread = new Thread(() -> {
            SshProperties ssh = connection.getSshProperties();
            if (ssh == null) {
                listener.onSessionConnectFailed(1);
                return;
            }
            SshKeyDBModel key = ssh.getSshKey();
            FileSystemSession session = new FileSystemSession(new SftpSessionTransport(connection.getHost(),
                    ssh.getPortOrDefaultValue(), ssh.getUser(), ssh.getPassword(),
                    key != null ? key.getPrivateKey() : null, key != null ? key.getPassphrase() : null));
            try {
                session.connect();
            } catch (IOException | RuntimeException e) {
                listener.onSessionConnectFailed(2);
                return;
            }
            FileSystemSession previous;
            synchronized (this) {
                previous = sftpSessions.put(id, session);
            }
            if (previous != null) {
                previous.disconnect();
            }
            listener.onSessionConnected(session);
        }, "sftp-connect");
        thread.setDaemon(true);
        thread.start();
    }

    /** Closes the SFTP session kept under id. */
    public void disconnectSftpSession(int id) {
        FileSystemSession session;
        synchronized (this) {
            session = sftpSessions.remove(id);
        }
        if (session != null) {
            session.disconnect();
            EventBus.getInstance().post(new SessionDisconnectedEvent(SessionType.FileSystem, id));
        }
    }

    /** The session list is shown by the app's own screens; there is no system notification here. */
    public void updateNotification(int id) {
    }
}
