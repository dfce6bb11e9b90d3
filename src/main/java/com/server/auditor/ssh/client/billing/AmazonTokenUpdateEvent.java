package com.server.auditor.ssh.client.billing;

/**
 * Posted when the Amazon store gives a new purchase token.
 */
public final class AmazonTokenUpdateEvent {
    private boolean processed;

    /** Marks the event as taken up by a subscriber. */
    public void process() {
        processed = true;
    }
}
