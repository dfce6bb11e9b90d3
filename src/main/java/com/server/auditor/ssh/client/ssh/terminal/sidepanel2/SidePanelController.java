package com.server.auditor.ssh.client.ssh.terminal.sidepanel2;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the side drawer's panels and fits the drawer around them.
 */
public interface SidePanelController {

    enum PanelType {
        Snippets,
        QC,
        Sftp
    }

    void attach(ViewGroup container, View view);

    SidePanel createPanel(PanelType type);

    void updatePanelWidth();

    PanelType getDefaultType();
}
