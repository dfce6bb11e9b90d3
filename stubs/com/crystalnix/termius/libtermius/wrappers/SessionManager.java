// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.callbacks.SessionEventListener;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.events.connections.ClosingTimeoutEvent;
import com.server.auditor.ssh.client.events.connections.ConnectionsBroadcastEvent;
import com.server.auditor.ssh.client.events.session.SessionConnectedEvent;
import com.server.auditor.ssh.client.events.session.SessionCreatedEvent;
import com.server.auditor.ssh.client.events.session.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.history.HistoryUpdateEvent;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.sessions.SessionListener;
import com.server.auditor.ssh.client.session.snippets.SnippetExecutionResult;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.terminal.connection.TerminalConnectionHolder;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout;

import com.crystalnix.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.crystalnix.termius.libtermius.wrappers.sftp.SftpSessionTransport;

import core.ssh.lib.sessions.model.type.SessionType;
import lib.terminal.core.session.TerminalSession;
import lib.terminal.core.session.transport.LocalTransport;
import lib.terminal.core.session.transport.MoshTransport;
import lib.terminal.core.session.transport.SessionTransport;
import lib.terminal.core.session.transport.SshTransport;
import lib.terminal.core.session.transport.TelnetTransport;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The open terminal sessions, by session id (which is also their ActiveConnection's id). Sessions
 * connect in the background; their connect and end are posted on the app's event bus, and a
 * notification lists them. Once the app is in the background for the settings' timeClosing, the
 * sessions to other machines end.
 */
public class SessionManager {

    /** Posted when the session list is ready to be read again. */
    public static class OnSessionStorageServiceConnectedEvent {
    }

    private static final SessionManager INSTANCE = new SessionManager();
    private static final String MACHINE_SHELL = "/bin/sh";
    private static final String NOTIFICATION_CHANNEL = "sessions";
    private static final int NOTIFICATION_ID = 1;
    private static final int BELL_MILLIS = 150;

    private final Map<Integer, TerminalConnectionHolder> terminalSessions = new LinkedHashMap<>();
    /** The running port forwarding rules, by the rule's id in the database. */
    private final Map<Integer, PortForwardingSession> pfSessions = new LinkedHashMap<>();
    /** The open SFTP sessions, by the id of the connection they were opened for. */
    private final Map<Integer, FileSystemSession> sftpSessions = new LinkedHashMap<>();
    /** The snippet runs' results, by session id; kept after their session is closed. */
    private final Map<Integer, SnippetExecutionResult> snippetResults = new LinkedHashMap<>();
    private int nextId = 1;
    private SessionEventListener eventListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable backgroundClose = () -> {
        if (eventListener != null) {
            eventListener.disconnectSessions();
        }
    };
    private ToneGenerator bellTone;

    private SessionManager() {
        EventBus.getInstance().register(this);
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called as the app starts: the app's "action_send_connections" broadcast (it left the
     * foreground, or signed out) posts the sessions' notification again.
     */
    public void init(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updateNotification(-1);
            }
        };
        IntentFilter filter = new IntentFilter("action_send_connections");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** The app went to the background: with a timeout set, the remote sessions end after it. */
    @Subscribe
    public void onClosingTimeout(ClosingTimeoutEvent event) {
        mainHandler.removeCallbacks(backgroundClose);
        if (event.timeout > 0) {
            mainHandler.postDelayed(backgroundClose, event.timeout);
        }
    }

    /** An activity of the app came to the foreground: nothing ends. */
    @Subscribe
    public void onForeground(ConnectionsBroadcastEvent event) {
        mainHandler.removeCallbacks(backgroundClose);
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
        if (result != null) {
            // A snippet run asks no one: it logs in with what is saved, or fails.
            session.getTransport().setPrompter(null);
        }
        session.addListener(new TerminalSession.Listener() {
            @Override
            public void onConnected(TerminalSession s) {
                SshProperties ssh = connection.getSshProperties();
                if (ssh != null && ssh.getStartupSnippet() != null && ssh.getStartupSnippet().getScript() != null) {
                    s.write(ssh.getStartupSnippet().getScript() + "\n");
                }
                activeConnection.setConnectionStatus(ConnectionStatus.success, null);
                EventBus.getInstance().post(new SessionConnectedEvent(SessionType.Terminal, id));
                Long hostId = activeConnection.getHostId();
                if (hostId != null && s.getTransport() instanceof SshTransport
                        && preferences().getBoolean("detect_os", true)) {
                    Thread thread = new Thread(() -> saveOs(hostId, ((SshTransport) s.getTransport()).detectOs()),
                            "detect-os");
                    thread.setDaemon(true);
                    thread.start();
                }
            }

            @Override
            public void onOutput(TerminalSession s) {
                if (s.getEmulator().takeBells() > 0) {
                    ringBell();
                }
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
        updateNotification(id);
        return id;
    }

    private static AppPreferences preferences() {
        return TermiusStorage.getInstance().getPreferences();
    }

    /** The OS the saved host was found to run is kept with it (its row shows it). */
    private static void saveOs(long hostId, String os) {
        HostDBModel host = App.getInstance().getHostsDBAdapter().getItemByLocalId(hostId);
        if (os != null && host != null && !os.equals(host.getOsName())) {
            host.setOsName(os);
            App.getInstance().getHostApiAdapter().putItem(host);
        }
    }

    /** A bell: vibrates and beeps as the bell settings say. */
    private void ringBell() {
        if (!preferences().getBoolean("bell_settings", true)) {
            return;
        }
        Context context = TermiusApplication.getTermiusAppContext();
        if (preferences().getBoolean("bell_vibration", true)) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(BELL_MILLIS);
        }
        if (preferences().getBoolean("bell_sound", true)) {
            if (bellTone == null) {
                bellTone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME / 2);
            }
            bellTone.startTone(ToneGenerator.TONE_PROP_BEEP, BELL_MILLIS);
        }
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
            SshTransport transport = sshTransport(connection.getHost(), ssh);
            List<SshTransport> jumpHosts = new ArrayList<>();
            ChainingHost chain = ssh.getDbId() != null
                    ? App.getInstance().getChainHostsDBAdapter().getChainHostAppModelByConfigId(ssh.getDbId()) : null;
            for (Host hop : chain != null ? chain.getHostList() : new ArrayList<Host>()) {
                TerminalConnectionManager.mergeGroupConfig(hop);
                jumpHosts.add(sshTransport(hop.getHost(), hop.getSafeSshProperties()));
            }
            transport.setJumpHosts(jumpHosts);
            transport.setProxy(ssh.getProxy());
            Map<String, String> environment = new LinkedHashMap<>();
            for (Pair<String, String> variable : EnvironmentVariablesEditorLayout.parseVariables(ssh.getEnvironmentVariables())) {
                environment.put(variable.first, variable.second);
            }
            transport.setEnvironment(environment);
            if (ssh.isUseAgentForwarding()) {
                List<String[]> keys = new ArrayList<>();
                for (SshKeyDBModel key : App.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted()) {
                    if (!TextUtils.isEmpty(key.getPrivateKey())) {
                        keys.add(new String[]{key.getPrivateKey(), key.getPassphrase()});
                    }
                }
                transport.setAgentKeys(keys);
            }
            transport.setKeepAlive(Integer.parseInt(preferences().getString("keep_alive_interval", "60")),
                    Integer.parseInt(preferences().getString("keep_alive_max_count", "1")));
            return transport;
        }
        if (type == ConnectionType.telnet) {
            TelnetProperties telnet = connection.getTelnetProperties();
            return new TelnetTransport(connection.getHost(), telnet.getPortOrDefaultValue(), telnet.getUser(),
                    telnet.getPassword());
        }
        // A local shell: the saved path when this machine has it, else this machine's shell.
        String path = connection.getLocalProperties() != null ? connection.getLocalProperties().getLocalPath() : null;
        return new LocalTransport(path != null && new File(path).canExecute() ? path : MACHINE_SHELL);
    }

    /** An SSH session to the host with these settings' port, user, password and key. */
    private static SshTransport sshTransport(String host, SshProperties ssh) {
        SshKeyDBModel key = ssh.getSshKey();
        return new SshTransport(host, ssh.getPortOrDefaultValue(), ssh.getUser(), ssh.getPassword(),
                key != null ? key.getPrivateKey() : null, key != null ? key.getPassphrase() : null);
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
            updateNotification(id);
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

    /**
     * Posts the notification of the open sessions (their titles), which opens the terminal screen
     * on the session with this id (else the newest); with no session open it is removed.
     */
    public void updateNotification(int id) {
        Context context = TermiusApplication.getTermiusAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<ActiveConnection> connections = getActiveTerminalConnection();
        if (connections.isEmpty()) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        List<String> titles = new ArrayList<>();
        for (ActiveConnection connection : connections) {
            titles.add(TerminalActivity.titleOf(context, connection));
        }
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    context.getString(R.string.sessions_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        int shown = getTerminalSession(id) != null ? id : (int) connections.get(connections.size() - 1).getId();
        Intent intent = new Intent(context, TerminalActivity.class).putExtra(TerminalActivity.EXTRA_SESSION_ID, shown)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_os_host)
                .setContentTitle(MessageFormat.format(context.getString(R.string.sessions_notification_title), titles.size()))
                .setContentText(TextUtils.join(", ", titles))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)))
                .setOngoing(true)
                .build());
    }
}
