/*
 * Holds a chain host as received in full form: a numeric id, ordered host ids, an SSH config id, a
 * resource URI and an update time. It is filled from JSON by the serialized names or from a
 * Parcel. The resource URI has no getter and is only carried through JSON and the Parcel. Getters
 * return the stored values themselves, including the list.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

import java.util.ArrayList;
import java.util.List;

public class ChainHostFullData  implements Parcelable, CryptoErrorInterface {

    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("hosts_chain")
    private List<Long> mHostIds;

    @Expose
    @SerializedName("ssh_config")
    private Long mSshConfigId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;


    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;


    public ChainHostFullData() {
    }



    public ChainHostFullData(Parcel in) {
        // Field order here must match writeToParcel: id, resource URI, update time, host list,
        // then SSH config id.
        mId = in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
        mHostIds = new ArrayList<>();
        // Fills a fresh list so the read entries land in a list this object owns.
        in.readList(mHostIds, Long.class.getClassLoader());
        mSshConfigId = in.readLong();


    }



    @Override
    public int getId() {
        return mId;
    }

    /**
     * Returns the stored list itself, so changes made by a caller alter this object.
     */
    public List<Long> getHostIds() {
        return mHostIds;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }


    public Long getSshConfigId() {
        return mSshConfigId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor, or fields would be read into the wrong slots.
        dest.writeInt(mId);
        dest.writeString(mResourceUri);
        dest.writeString(mUpdatedAt);
        dest.writeList(mHostIds);
        dest.writeLong(mSshConfigId);


    }

    public static final Creator<ChainHostFullData> CREATOR = new Creator<ChainHostFullData>() {
        @Override
        public ChainHostFullData createFromParcel(Parcel in) {
            return new ChainHostFullData(in);
        }

        @Override
        public ChainHostFullData[] newArray(int size) {
            return new ChainHostFullData[size];
        }
    };
}
