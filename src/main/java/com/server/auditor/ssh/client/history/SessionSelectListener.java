/*
 * When a terminal session is chosen, repopulates the details fragment's view model from that
 * session's active connection, using the application context. It then records the session index as
 * the fragment's connection id.
 */
package com.server.auditor.ssh.client.history;

import android.content.Context;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.session.TerminalSessionCallback;

final class SessionSelectListener implements TerminalSessionCallback {

    final HistoryDetailsFragment owner;

    SessionSelectListener(HistoryDetailsFragment historyDetailsFragment) {
        this.owner = historyDetailsFragment;
    }

    @Override // com.server.auditor.ssh.client.session.TerminalSessionCallback
    public final void onSessionSelected(int i) {
        HistoryViewModel viewModel = HistoryDetailsFragment.getHistoryItemViewModel(this.owner);
        Context context = TermiusApplication.getTermiusAppContext();
        // The view model is populated before the id is stored, and the int session index is
        // widened to long for the fragment.
        viewModel.populate(context, SessionManager.getInstance().getActiveConnection(i));
        HistoryDetailsFragment.setConnectionId(this.owner, (long) i);
    }
}
