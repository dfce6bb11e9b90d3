/*
 * Holds the ordered jump hosts for one SSH config and renders them as a comma-separated header.
 * The whole object, host list included, crosses parcels by Java serialization, with writeToParcel
 * and CREATOR as its two halves.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The jump hosts, in order, that an SSH config connects through.
 */
public class ChainingHost implements Parcelable, Serializable {

    public static final Creator<ChainingHost> CREATOR = new Creator<ChainingHost>() {
        @Override
        public ChainingHost createFromParcel(Parcel in) {
            // Reads back the single serialized object that writeToParcel wrote; a parcel holding
            // anything else fails the cast.
            return (ChainingHost) in.readSerializable();
        }

        @Override
        public ChainingHost[] newArray(int size) {
            return new ChainingHost[size];
        }
    };

    private Long sshConfigId;
    private List<Host> hostList;

    public ChainingHost() {
        hostList = new ArrayList<>();
    }

    public ChainingHost(Long sshConfigId, List<Host> hostList) {
        this.sshConfigId = sshConfigId;
        // Keeps the caller's list object itself, so later changes to that list show here.
        this.hostList = hostList;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public List<Host> getHostList() {
        return hostList;
    }

    public void setHostList(List<Host> hostList) {
        this.hostList = hostList;
    }

    /** The chained hosts' names, in order, separated by commas. */
    public String getHeader() {
        List<String> names = new ArrayList<>();
        for (Host host : hostList) {
            names.add(host.getHeaderText());
        }
        return TextUtils.join(", ", names);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
