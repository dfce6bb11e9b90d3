// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.session.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One byte channel to a shell: SSH, Telnet, a local process or Mosh. {@link #connect} blocks; the
 * bytes the shell prints are then read from {@link #getInput()} by the session.
 */
public abstract class SessionTransport {

    protected InputStream input;
    protected OutputStream output;
    private volatile boolean connected;

    protected abstract void open() throws IOException;

    protected abstract void shutdown();

    public final void connect() throws IOException {
        open();
        connected = true;
    }

    public InputStream getInput() {
        return input;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void write(byte[] bytes) throws IOException {
        if (output == null) {
            throw new IOException("Not connected");
        }
        output.write(bytes);
        output.flush();
    }

    public void close() {
        connected = false;
        shutdown();
    }
}
