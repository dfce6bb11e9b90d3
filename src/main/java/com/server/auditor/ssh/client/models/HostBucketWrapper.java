package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

/**
 * A bucket picked for an SFTP pane, handed on where a host is expected: its address is the
 * bucket's name and it carries the keys and region the pane connects with.
 */
public class HostBucketWrapper extends Host {

    private final SftpFragment.S3Connection s3Connection;

    public HostBucketWrapper(SftpFragment.S3Connection s3Connection) {
        super(s3Connection.getBucket().getName());
        this.s3Connection = s3Connection;
    }

    public SftpFragment.S3Connection getS3Connection() {
        return s3Connection;
    }
}
