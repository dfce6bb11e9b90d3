// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.session.transport;

import java.io.IOException;

/** Mosh: no available package speaks it, so connecting fails and says so. */
public class MoshTransport extends SessionTransport {

    @Override
    protected void open() throws IOException {
        throw new IOException("Mosh is not available in this build");
    }

    @Override
    protected void shutdown() {
    }
}
