package com.server.auditor.ssh.client.ssh.terminal.sidepanel2.sftp;

import android.os.Bundle;

import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpTerminalFragment;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelManager;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanelController;

/**
 * The terminal drawer's SFTP panel: the two-pane browser beside the terminal, given the terminal
 * session it sits beside, which its panes type paths into.
 */
public class SftpPanel {

    public SidePanel createPanel(SidePanelController controller) {
        SftpTerminalFragment panel = new SftpTerminalFragment();
        // The terminal sets the session and its connection together.
        if (controller instanceof SidePanelManager && ((SidePanelManager) controller).getConnection() != null) {
            Bundle args = new Bundle();
            args.putLong(SftpFragment.TERMINAL_SESSION_ID, ((SidePanelManager) controller).getTabId());
            panel.setArguments(args);
        }
        return panel;
    }
}
