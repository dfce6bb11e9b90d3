/*
 * Marker type with no methods; file managers store one through setSftpActionListener.
 */
package com.server.auditor.ssh.client.sftp.transfer;

public interface SftpSessionActionListener {
}
