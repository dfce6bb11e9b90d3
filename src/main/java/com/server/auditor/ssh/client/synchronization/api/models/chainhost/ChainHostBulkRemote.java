/*
 * Bulk chain-host record that carries the server-side id, sent as "id", and otherwise matches the
 * local variant. The parent constructor still turns the config and host ids into references.
 * BULK_CREATOR fills it from a ChainHostsDBModel, and Parcel data is the parent's fields followed
 * by this id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import java.util.List;

public class ChainHostBulkRemote extends ChainHostBulk implements Parcelable {

    public static final BulkApiAdapter.BulkItemCreator<ChainHostBulk, ChainHostsDBModel> BULK_CREATOR = ChainHostBulkRemoteCreator.INSTANCE;

    @Expose
    @SerializedName("id")
    private Long mId;

    public ChainHostBulkRemote(Long sshConfigId, List<Long> hostIds, Long id, String updatedAt) {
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
        // Written after the parent's fields so the Parcel constructor reads the parent part first
        // and this id last.
        parcel.writeLong(mId);

    }

    public ChainHostBulkRemote(Parcel in) {
        super(in);
        mId = in.readLong();

    }

    public static final Creator<ChainHostBulkRemote> CREATOR = new Creator<ChainHostBulkRemote>() {
        @Override
        public ChainHostBulkRemote createFromParcel(Parcel in) {
            return new ChainHostBulkRemote(in);
        }

        @Override
        public ChainHostBulkRemote[] newArray(int size) {
            return new ChainHostBulkRemote[size];
        }
    };
}
