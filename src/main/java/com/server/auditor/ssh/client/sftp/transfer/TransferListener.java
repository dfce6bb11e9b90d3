package com.server.auditor.ssh.client.sftp.transfer;

/**
 * Progress callbacks for one transfer. stop aborts the transfer, and end marks completion.
 */
public interface             TransferListener                 {

    boolean shouldContinue(long size);

    void onProgress(long progress);

    /**
     * Called when whole transfer is stopped.
     */
    void stop();

    void onTransferItem(int content, String name, String clause, long size);

    /**
     * Transfer has been ended.
     */
    void end();
}
