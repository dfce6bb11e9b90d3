// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.session.transport;

import java.io.IOException;

/** A shell of this machine, run as a process; its error output joins its output. */
public class LocalTransport extends SessionTransport {

    private final String shellPath;
    private Process process;

    public LocalTransport(String shellPath) {
        this.shellPath = shellPath;
    }

    @Override
    protected void open() throws IOException {
        ProcessBuilder builder = new ProcessBuilder(shellPath, "-i");
        builder.redirectErrorStream(true);
        builder.environment().put("TERM", "dumb");
        process = builder.start();
        input = process.getInputStream();
        output = process.getOutputStream();
    }

    /** Without a pseudo-terminal, Enter's carriage return is turned into the line feed a shell reads. */
    @Override
    public synchronized void write(byte[] bytes) throws IOException {
        byte[] lines = bytes.clone();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == '\r') {
                lines[i] = '\n';
            }
        }
        super.write(lines);
    }

    @Override
    protected void shutdown() {
        if (process != null) {
            process.destroy();
        }
    }
}
