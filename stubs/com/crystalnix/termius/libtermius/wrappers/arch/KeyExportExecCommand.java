// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers.arch;

import android.os.Handler;
import android.os.Looper;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.sessions.SessionListener;

import core.client.api.connection.ssh.session.SshSessionBase;
import lib.terminal.core.session.transport.SshTransport;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

/**
 * Puts a public key into the host's ~/.ssh/authorized_keys over an SSH exec channel (Apache MINA
 * SSHD), making the folder when missing and leaving a key already there alone. The outcome is
 * kept: an error (type 1 connecting or logging in, 2 running the command; its code and message),
 * or the command's exit status and its error output.
 */
public class KeyExportExecCommand {

    private static final long TIMEOUT_SECONDS = 30;

    private final String publicKey;
    private int errorType;
    private int errorCode;
    private String errorMessage;
    private int responseCode;
    private String responseMessage;

    public KeyExportExecCommand(String publicKey) {
        this.publicKey = publicKey == null ? "" : publicKey.trim();
    }

    /**
     * Runs the command on the connection's host (with its group's values) in the background. The
     * listener hears, on the main thread: connect failed (code 1: no SSH settings, 2: connecting
     * or logging in failed), or connected and then disconnected once the command ended.
     */
    public void execute(Connection connection, SessionListener listener) {
        if (connection instanceof BaseConnection) {
            TerminalConnectionManager.mergeGroupConfig((BaseConnection) connection);
        }
        Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            SshProperties ssh = connection.getSshProperties();
            SshKeyDBModel key = ssh != null ? ssh.getSshKey() : null;
            SshClient client = SshClient.setUpDefaultClient();
            client.setKeyIdentityProvider(KeyIdentityProvider.EMPTY_KEYS_PROVIDER);
            client.start();
            try {
                ClientSession session;
                try {
                    if (ssh == null) {
                        throw new IOException("The host has no SSH settings");
                    }
                    session = SshTransport.openSession(client, connection.getHost(), ssh.getPortOrDefaultValue(),
                            ssh.getUser(), ssh.getPassword(), key != null ? key.getPrivateKey() : null,
                            key != null ? key.getPassphrase() : null);
                } catch (IOException | RuntimeException e) {
                    int code = ssh == null ? 1 : 2;
                    fail(1, code, e);
                    main.post(() -> listener.onSessionConnectFailed(code));
                    return;
                }
                SshSessionBase base = new SshSessionBase() {
                    @Override
                    public boolean isConnected() {
                        return session.isOpen();
                    }
                };
                main.post(() -> listener.onSessionConnected(base));
                try {
                    run(session);
                } catch (IOException | RuntimeException e) {
                    fail(2, 0, e);
                } finally {
                    session.close(true);
                }
                main.post(() -> listener.onSessionDisconnected(base));
            } finally {
                client.stop();
            }
        }, "key-export");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(ClientSession session) throws IOException {
        if (publicKey.isEmpty()) {
            throw new IOException("The key has no public key");
        }
        String quotedKey = "'" + publicKey.replace("'", "'\\''") + "'";
        String command = "umask 077; mkdir -p ~/.ssh && f=~/.ssh/authorized_keys"
                + " && { grep -qxF " + quotedKey + " \"$f\" 2>/dev/null"
                + " || { { [ ! -s \"$f\" ] || [ -z \"$(tail -c1 \"$f\")\" ] || echo >> \"$f\"; }"
                + " && printf '%s\\n' " + quotedKey + " >> \"$f\"; }; }";
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        try (ChannelExec channel = session.createExecChannel(command)) {
            channel.setOut(new ByteArrayOutputStream());
            channel.setErr(errors);
            channel.open().verify(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS));
            Integer status = channel.getExitStatus();
            responseCode = status != null ? status : -1;
        }
        responseMessage = responseCode == 0 ? "" : errors.toString(StandardCharsets.UTF_8.name()).trim();
        if (responseCode != 0 && responseMessage.isEmpty()) {
            responseMessage = "The command ended with status " + responseCode;
        }
    }

    private void fail(int type, int code, Exception e) {
        errorType = type;
        errorCode = code;
        errorMessage = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    public int getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
