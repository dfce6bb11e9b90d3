/*
 * Passes the rename dialog's OK press to the tab manager, together with the text field and
 * connection it was built with, so the manager reads the typed title at click time.
 */
package com.server.auditor.ssh.client.ssh.terminal.tabs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.server.auditor.ssh.client.models.connections.Connection;

/** OK of the rename dialog: the typed title becomes the connection's alias. */
class TabTitleConfirmListener implements DialogInterface.OnClickListener {

    private final TerminalTabManager manager;
    private final EditText input;
    private final Connection connection;

    TabTitleConfirmListener(TerminalTabManager manager, EditText input, Connection connection) {
        this.manager = manager;
        this.input = input;
        this.connection = connection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the button id go along unchanged.
        manager.renameConnection(input, connection, dialog, which);
    }
}
