/*
 * Bulk chain-host record that also carries the row's local database id, sent as "local_id", while
 * the parent turns the config and host ids into references. Its BULK_CREATOR builds one from a
 * ChainHostsDBModel. Parcel data is the parent's fields followed by this id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import java.util.ArrayList;

public class ChainHostBulkLocal extends ChainHostBulk implements Parcelable {

    /**
     * Shared stateless creator that maps a database row to this type.
     */
    public static final BulkApiAdapter.BulkItemCreator<ChainHostBulk, ChainHostsDBModel> BULK_CREATOR = ChainHostBulkLocalCreator.INSTANCE;

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public ChainHostBulkLocal(Long sshConfigId, ArrayList<Long> hostIds, Long id, String updatedAt) {
        // The parent constructor runs the remote-id lookups, so building one needs the app's SSH
        // config and host adapters.
        super(sshConfigId, hostIds, updatedAt);
        mId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Written after the parent's fields so the Parcel constructor can read the parent part
        // first and then this id.
        parcel.writeLong(mId);

    }

    public ChainHostBulkLocal(Parcel in) {
        super(in);
        mId = in.readLong();

    }

    public static final Creator<ChainHostBulkLocal> CREATOR = new Creator<ChainHostBulkLocal>() {
        @Override
        public ChainHostBulkLocal createFromParcel(Parcel in) {
            return new ChainHostBulkLocal(in);
        }

        @Override
        public ChainHostBulkLocal[] newArray(int size) {
            return new ChainHostBulkLocal[size];
        }
    };
}
