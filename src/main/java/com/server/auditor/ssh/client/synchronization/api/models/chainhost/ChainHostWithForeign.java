/*
 * Pairs an SSH config id with an ordered list of host ids, both public and named for JSON as
 * "ssh_config" and "hosts_chain", and can be sent through a Parcel. The two-argument constructor
 * keeps the caller's list itself rather than a copy, so later changes to that list show here.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChainHostWithForeign  implements Parcelable {



    @Expose
    @SerializedName("ssh_config")
    public long mSshConfigId;

    @Expose
    @SerializedName("hosts_chain")
    public List<Long> mHostIds;

    public ChainHostWithForeign() {
    }


    public ChainHostWithForeign(long sshConfigId, List<Long> hostIds) {

        mHostIds = hostIds;
        mSshConfigId = sshConfigId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Host list is written first and the config id second; the Parcel constructor reads them
        // in that same order.
        parcel.writeList(mHostIds);
        parcel.writeLong(mSshConfigId);
    }



    protected ChainHostWithForeign(Parcel in) {
        // A fresh list is needed because readList adds into the list it is given.
        mHostIds = new ArrayList<>();
        in.readList(mHostIds, Long.class.getClassLoader());
        mSshConfigId = in.readLong(); 
    }

    public static final Creator<ChainHostWithForeign> CREATOR = new Creator<ChainHostWithForeign>() {
        @Override
        public ChainHostWithForeign createFromParcel(Parcel in) {
            return new ChainHostWithForeign(in);
        }

        @Override
        public ChainHostWithForeign[] newArray(int size) {
            return new ChainHostWithForeign[size];
        }
    };
}
