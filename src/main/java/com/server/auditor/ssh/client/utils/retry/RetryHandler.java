package com.server.auditor.ssh.client.utils.retry;

/** Runs a failed step again when asked to. */
public final class RetryHandler {

    private RetryHandler() {
    }

    /** What is run again. */
    public interface RetryListener {
        void onRetry();
    }
}
