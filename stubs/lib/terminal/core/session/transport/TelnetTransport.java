// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.session.transport;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A Telnet connection, handed on to commons-net's TelnetClient. The saved user name and password
 * (if any) answer the server's login and password prompts, until the user types something.
 */
public class TelnetTransport extends SessionTransport {

    private static final int TIMEOUT_MILLIS = 30000;

    private final String host;
    private final int port;
    private volatile String user;
    private volatile String password;
    /** The end of what the server printed while a prompt may still come. */
    private final StringBuilder tail = new StringBuilder();
    private TelnetClient client;

    public TelnetTransport(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user != null && !user.isEmpty() ? user : null;
        this.password = password != null && !password.isEmpty() ? password : null;
    }

    @Override
    protected void open() throws IOException {
        client = new TelnetClient("xterm");
        client.setConnectTimeout(TIMEOUT_MILLIS);
        client.connect(host, port);
        input = new FilterInputStream(client.getInputStream()) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0 && (user != null || password != null)) {
                    answerPrompts(new String(b, off, n, StandardCharsets.ISO_8859_1));
                }
                return n;
            }
        };
        output = client.getOutputStream();
    }

    private void answerPrompts(String text) throws IOException {
        tail.append(text.toLowerCase(Locale.ROOT));
        tail.delete(0, Math.max(0, tail.length() - 64));
        String prompt = tail.toString().trim();
        if (user != null && (prompt.endsWith("login:") || prompt.endsWith("username:"))) {
            super.write((user + "\r\n").getBytes(StandardCharsets.UTF_8));
            user = null;
            tail.setLength(0);
        } else if (password != null && prompt.endsWith("password:")) {
            super.write((password + "\r\n").getBytes(StandardCharsets.UTF_8));
            password = null;
            user = null;
            tail.setLength(0);
        }
    }

    @Override
    public synchronized void write(byte[] bytes) throws IOException {
        user = null;
        password = null;
        super.write(bytes);
    }

    @Override
    protected void shutdown() {
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (IOException ignored) {
            // already gone
        }
    }
}
