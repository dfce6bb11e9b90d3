package com.server.auditor.ssh.client.session.snippets;

/**
 * The outcome of a snippet run in one session: the script's exit code, reported by the shell
 * through the "SEC" escape sequence the run appends; -1 while it is still running.
 */
public class SnippetExecutionResult {
    private volatile int exitCode = -1;

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }
}
