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

    /** Asks the user for a line while connecting: the prompt is shown, the answer typed (null: none). */
    public interface Prompter {
        String ask(String prompt, boolean echo);
    }

    protected InputStream input;
    protected OutputStream output;
    protected Prompter prompter;
    private volatile boolean connected;

    public void setPrompter(Prompter prompter) {
        this.prompter = prompter;
    }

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
