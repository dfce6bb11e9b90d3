// A replacement for the terminal library, which is not available; written from its callers.
package core.ssh.lib.sessions.model.type;

/** What a session carries. */
public enum SessionType {
    Terminal, FileSystem
}
