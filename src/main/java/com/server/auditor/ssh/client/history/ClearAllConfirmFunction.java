/*
 * Callback that confirmClearAll hands to checkConnectionAsync; it casts the reported value to
 * Boolean for showClearAllDialog, which shows either the dialog or the snackbar.
 */
package com.server.auditor.ssh.client.history;

public final class ClearAllConfirmFunction implements kotlin.jvm.functions.Function1 {
    private final HistoryFragment fragment;

    public ClearAllConfirmFunction(HistoryFragment historyFragment) {
        this.fragment = historyFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        return this.fragment.showClearAllDialog((Boolean) obj);
    }
}
