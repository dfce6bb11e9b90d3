package com.server.auditor.ssh.client.ssh.terminal.sidepanel2.quickcommands;

import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanelController;

/** The terminal drawer's quick connect panel: a typed address opens one more terminal tab. */
public class QuickCommandsPanel {

    public SidePanel createPanel(SidePanelController controller) {
        return new QuickConnectFragment();
    }
}
