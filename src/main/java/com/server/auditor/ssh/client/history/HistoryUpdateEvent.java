/*
 * Bus message that makes HistoryFragment reload; needsReload, false by default, also ends any
 * pending scroll loading.
 */
package com.server.auditor.ssh.client.history;

public class HistoryUpdateEvent {
    private boolean needsReload = false;

    public HistoryUpdateEvent() {
    }

    public HistoryUpdateEvent(boolean needReload) {
        this.needsReload = needReload;
    }

    public boolean getNeedsReload() {
        return needsReload;
    }

}
