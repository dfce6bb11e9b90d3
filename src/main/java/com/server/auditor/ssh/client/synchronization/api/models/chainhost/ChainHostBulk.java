/*
 * Holds one chain-host record for bulk sync: an SSH config id, an ordered list of host ids and an
 * update time, written as JSON by the exposed field names or to a Parcel. The id-taking
 * constructor looks up each id by remote id through the app's SSH config and host adapters. It
 * replaces every id with no match by a "set/id" string, which is why both id fields hold Object
 * rather than Long. Subclasses write their own id to the Parcel after the fields written here.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

import java.util.ArrayList;
import java.util.List;

public class ChainHostBulk implements Parcelable {
    public static final Creator<ChainHostBulk> CREATOR = new Creator<ChainHostBulk>() {
        @Override
        public ChainHostBulk createFromParcel(Parcel in) {
            return new ChainHostBulk(in);
        }

        @Override
        public ChainHostBulk[] newArray(int size) {
            return new ChainHostBulk[size];
        }
    };

    @Expose
    @SerializedName("ssh_config")
    private Object mSshConfigId;

    @Expose
    @SerializedName("hosts_chain")
    private List<Object> mHostIds;

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public ChainHostBulk() {
        mHostIds = new ArrayList<>();
    }

    public ChainHostBulk(Long sshConfigId, List<Long> hostIds, String updatedAt) {
        mSshConfigId = sshConfigId;
        // A copy of hostIds in the same order, so the loop below can replace entries by index
        // without touching the caller's list.
        mHostIds = new ArrayList<Object>();
        mHostIds.addAll(hostIds);
        mUpdatedAt = updatedAt;
        DbAdapterAbstract sshConfigDbAdapter = App.getInstance().getSshConfigDBAdapter();
        DbAdapterAbstract hostsDbAdapter = App.getInstance().getHostsDBAdapter();
        // Ids without a matching item by remote id are sent as "<set>/<id>" references
        if ((SshRemoteConfigDBModel) sshConfigDbAdapter.getItemByRemoteId(sshConfigId) == null) {
            // With sshConfigId 5 and no match, the field becomes the string "sshconfig_set/5".
            mSshConfigId = String.format("%s/%s", "sshconfig_set", mSshConfigId);
        }
        // For hostIds [3, 7] where only 3 matches a local host by remote id, the list ends as [3,
        // "host_set/7"], with order kept.
        for (int index = 0; index < hostIds.size(); index++) {
            Long id = hostIds.get(index);
            if ((HostDBModel) hostsDbAdapter.getItemByRemoteId(id) == null) {
                mHostIds.set(index, String.format("%s/%s", "host_set", id));
            }
        }
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the Parcel constructor: config id, host list, update time;
        // writeValue keeps whether the config id is a Long or a String.
        parcel.writeValue(mSshConfigId);
        parcel.writeList(mHostIds);
        parcel.writeString(mUpdatedAt);
    }



    public ChainHostBulk(Parcel in) {
        // Reads in the same order as writeToParcel; this class's loader is passed so readValue and
        // readList can rebuild the stored values.
        mSshConfigId = in.readValue(getClass().getClassLoader());
        mHostIds = new ArrayList<>();
        in.readList(mHostIds, getClass().getClassLoader());
        mUpdatedAt = in.readString();
    }



}
