// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.server.auditor.ssh.client.knocking.KnockRule;
import com.server.auditor.ssh.client.knocking.PortKnocker;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.session.TerminalSessionCallback;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.utils.properties.SshPropertiesLoader;
import com.server.auditor.ssh.client.utils.properties.TelnetPropertiesLoader;

public class TerminalConnectionManager {

    /** Fills a host's unset SSH and Telnet values from its group chain. */
    public static void mergeGroupConfig(BaseConnection connection) {
        if (connection instanceof Host) {
            SshPropertiesLoader.load((Host) connection);
            TelnetPropertiesLoader.load((Host) connection);
        }
    }

    /** Starts a session for the connection (a host with its group's values) and shows it. */
    public static void startTerminalSession(Context context, Connection connection) {
        if (connection instanceof BaseConnection) {
            mergeGroupConfig((BaseConnection) connection);
        }
        openActiveTerminalSession(context, SessionManager.getInstance().startTerminalSession(connection));
    }

    /** As above; the callback is told the new session's id. */
    public static void startTerminalSession(Context context, Connection connection, TerminalSessionCallback callback) {
        if (connection instanceof BaseConnection) {
            mergeGroupConfig((BaseConnection) connection);
        }
        int id = SessionManager.getInstance().startTerminalSession(connection);
        callback.onSessionSelected(id);
        openActiveTerminalSession(context, id);
    }

    /**
     * Starts a session that runs the host's startup snippet and keeps its exit code; the callback
     * is told the session's id. The terminal screen opens only if the host's SSH settings ask for
     * it (setNeedShowTerminal).
     */
    public static void startSnippetTerminalSession(Context context, Host host, TerminalSessionCallback callback,
                                                   boolean mergeGroup) {
        if (mergeGroup) {
            mergeGroupConfig(host);
        }
        int id = SessionManager.getInstance().startSnippetTerminalSession(host);
        callback.onSessionSelected(id);
        if (host.getSafeSshProperties().isNeedShowTerminal()) {
            openActiveTerminalSession(context, id);
        }
    }

    /** Shows the terminal screen on that session. */
    public static void openActiveTerminalSession(Context context, int sessionId) {
        Intent intent = new Intent(context, TerminalActivity.class);
        intent.putExtra(TerminalActivity.EXTRA_SESSION_ID, sessionId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Shows the newest session opened for this saved host, or starts one when there is none. */
    public static void openLastActiveTerminalSession(Context context, Connection connection) {
        ActiveConnection last = null;
        for (ActiveConnection active : SessionManager.getInstance().getActiveTerminalConnection()) {
            if (active.getHostId() != null && active.getHostId().equals(connection.getHostId())) {
                last = active;
            }
        }
        if (last != null) {
            openActiveTerminalSession(context, (int) last.getId());
        } else {
            startTerminalSession(context, connection);
        }
    }

    /**
     * Knocks on the host's ports in the order the expression gives ("22:TCP,53:UDP,500:P"),
     * through the app's port knocker; an expression it cannot read is reported to the callback.
     */
    public static void portKnocking(Host host, String expression, PortKnocker.ExecutionCallback callback) {
        KnockRule[] sequence;
        try {
            sequence = KnockRule.parse(expression != null ? expression : "");
        } catch (IllegalArgumentException e) {
            callback.onError(e);
            return;
        }
        new PortKnocker(host.getHost(), callback).knock(sequence);
    }
}
