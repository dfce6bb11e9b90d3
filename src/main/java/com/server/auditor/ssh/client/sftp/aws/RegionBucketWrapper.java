/*
 * Pairs an S3 bucket with its region string so both can pass between Android components as a
 * Parcelable, writing the region as a string and the bucket as a serialized object.
 */
package com.server.auditor.ssh.client.sftp.aws;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.services.s3.model.Bucket;

public class RegionBucketWrapper implements Parcelable {
    private String mRegion;
    private Bucket mBucket;

    protected RegionBucketWrapper(Parcel in) {
        // Reads must follow the order of writeToParcel: the region string first, then the
        // serialized bucket.
        mRegion = in.readString();
        mBucket = (Bucket) in.readSerializable();
    }

    public RegionBucketWrapper(String region, Bucket bucket) {
        mRegion = region;
        mBucket = bucket;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRegion);
        dest.writeSerializable(mBucket);
    }

    public Bucket getBucket() {
        return mBucket;
    }

    public String getRegion() {
        return mRegion;
    }

    public static final Creator<RegionBucketWrapper> CREATOR = new RegionBucketWrapperCreator();
}
