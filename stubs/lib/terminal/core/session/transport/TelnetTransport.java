// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.session.transport;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.IOException;

/** A Telnet connection, handed on to commons-net's TelnetClient. */
public class TelnetTransport extends SessionTransport {

    private static final int TIMEOUT_MILLIS = 30000;

    private final String host;
    private final int port;
    private TelnetClient client;

    public TelnetTransport(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    protected void open() throws IOException {
        client = new TelnetClient("xterm");
        client.setConnectTimeout(TIMEOUT_MILLIS);
        client.connect(host, port);
        input = client.getInputStream();
        output = client.getOutputStream();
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
