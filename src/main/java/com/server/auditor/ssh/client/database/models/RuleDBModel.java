/*
 * Maps a port forwarding rule row between a cursor and content values and can be passed in a
 * Parcel. A rule is either built empty through the no-argument constructor and filled by setters,
 * or read whole from a cursor. The host link and both ports are primitives, so they are never
 * null.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A port forwarding rule: its type (local, remote or dynamic), the host whose session carries it,
 * the bound address and local port, and the target host and remote port.
 */
public class RuleDBModel extends SyncableModel implements Parcelable {

    public static final Creator<RuleDBModel> CREATOR = new Creator<RuleDBModel>() {
        @Override
        public RuleDBModel createFromParcel(Parcel in) {
            // Rebuilds a rule by reading one serialized object from the parcel and casting it; a
            // parcel holding anything else makes the cast throw.
            return (RuleDBModel) in.readSerializable();
        }

        @Override
        public RuleDBModel[] newArray(int size) {
            return new RuleDBModel[size];
        }
    };

    private String type;
    /**
     * Primitive, so a rule whose setters were not called has host id 0 and both ports 0 rather
     * than null.
     */
    private long hostId;
    private int localPort;
    private String host;
    private int remotePort;
    private String boundAddress;
    private String label;

    /**
     * Leaves the strings null and the numbers 0 until the setters fill them.
     */
    public RuleDBModel() {
    }

    public RuleDBModel(Cursor cursor) {
        super(cursor);
        type = getString(cursor, "type");
        // Read straight from the cursor instead of through the shared helpers; a NULL in these
        // columns comes back as 0.
        hostId = cursor.getLong(cursor.getColumnIndexOrThrow("host_id"));
        localPort = cursor.getInt(cursor.getColumnIndexOrThrow("local_port"));
        host = getString(cursor, "host");
        remotePort = cursor.getInt(cursor.getColumnIndexOrThrow("remote_port"));
        boundAddress = getString(cursor, "bound_address");
        label = getString(cursor, "label");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("host_id", hostId);
        values.put("local_port", localPort);
        values.put("host", host);
        values.put("remote_port", remotePort);
        values.put("bound_address", boundAddress);
        values.put("label", label);
        return values;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHostId(long hostId) {
        this.hostId = hostId;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress = boundAddress;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public long getHostId() {
        return hostId;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getHost() {
        return host;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public String getLabel() {
        return label;
    }
}
