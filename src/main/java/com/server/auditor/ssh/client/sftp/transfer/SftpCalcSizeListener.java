/*
 * Callback that receives a computed size in bytes.
 */
package com.server.auditor.ssh.client.sftp.transfer;

public interface SftpCalcSizeListener {
    void onSizeCalculated(long size_in_bytes);
}
