/*
 * Holds one accepted host key as an immutable pair of host label and key text, and crosses parcels
 * by Java serialization of the whole object.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A host key the user has accepted: the host ("[name]:port" or name) and its key.
 */
public class KnownHost implements Parcelable, Serializable {

    public static final Creator<KnownHost> CREATOR = new Creator<KnownHost>() {
        @Override
        public KnownHost createFromParcel(Parcel in) {
            return (KnownHost) in.readSerializable();
        }

        @Override
        public KnownHost[] newArray(int size) {
            return new KnownHost[size];
        }
    };

    private final String host;
    private final String key;

    public KnownHost(String host, String key) {
        this.host = host;
        this.key = key;
    }

    public String getHost() {
        return host;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as one serializable, which CREATOR casts back; both fields are
        // final, so nothing changes after construction.
        dest.writeSerializable(this);
    }
}
