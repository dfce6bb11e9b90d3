/*
 * Joins side-panel lifecycle callbacks and connection callbacks into one type without declaring
 * any members of its own.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel2;

import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.interfaces.SidePanelLifecycle;

public interface SidePanel extends SidePanelLifecycle, ConnectionListener {

}
