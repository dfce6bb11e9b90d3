/*
 * A Parcelable factory: createFromParcel hands the parcel to the wrapper's Parcel constructor, and
 * newArray gives an array of nulls of the asked size.
 */
package com.server.auditor.ssh.client.sftp.aws;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a RegionBucketWrapper from the parcel its writeToParcel filled. */
final class RegionBucketWrapperCreator implements Parcelable.Creator<RegionBucketWrapper> {

    @Override
    public RegionBucketWrapper createFromParcel(Parcel in) {
        return new RegionBucketWrapper(in);
    }

    @Override
    public RegionBucketWrapper[] newArray(int size) {
        return new RegionBucketWrapper[size];
    }
}
