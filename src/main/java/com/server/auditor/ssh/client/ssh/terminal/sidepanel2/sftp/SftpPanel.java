package com.server.auditor.ssh.client.ssh.terminal.sidepanel2.sftp;

import com.server.auditor.ssh.client.sftp.fragments.SftpTerminalFragment;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanelController;

/** The terminal drawer's SFTP panel: the two-pane browser beside the terminal. */
public class SftpPanel {

    public SidePanel createPanel(SidePanelController controller) {
        return new SftpTerminalFragment();
    }
}
