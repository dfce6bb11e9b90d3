// A replacement for the terminal library, which is not available; written from its callers.
package core.client.api.connection.ssh.session;

/** A session of the library: connected or not. */
public abstract class SshSessionBase {

    public abstract boolean isConnected();
}
