package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.sftp.aws.RegionBucketWrapper;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

/**
 * A bucket picked for an SFTP pane, handed on where a host is expected: its address is the
 * bucket's name and it carries the keys and region the pane connects with. In a parcel it is the
 * key pair and the bucket with its region (RegionBucketWrapper).
 */
public class HostBucketWrapper extends Host {

    public static final Parcelable.Creator<HostBucketWrapper> CREATOR = new Parcelable.Creator<HostBucketWrapper>() {
        @Override
        public HostBucketWrapper createFromParcel(Parcel in) {
            String accessKey = in.readString();
            String secretKey = in.readString();
            RegionBucketWrapper bucket = in.readParcelable(RegionBucketWrapper.class.getClassLoader());
            return new HostBucketWrapper(new SftpFragment.S3Connection(accessKey, secretKey, bucket.getBucket(),
                    bucket.getRegion()));
        }

        @Override
        public HostBucketWrapper[] newArray(int size) {
            return new HostBucketWrapper[size];
        }
    };

    private final SftpFragment.S3Connection s3Connection;

    public HostBucketWrapper(SftpFragment.S3Connection s3Connection) {
        super(s3Connection.getBucket().getName());
        this.s3Connection = s3Connection;
    }

    public SftpFragment.S3Connection getS3Connection() {
        return s3Connection;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(s3Connection.getAccessKey());
        dest.writeString(s3Connection.getSecretKey());
        dest.writeParcelable(new RegionBucketWrapper(s3Connection.getRegion(), s3Connection.getBucket()), flags);
    }
}
