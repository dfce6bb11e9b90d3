/*
 * Turns a stored port knocking sequence into a runnable snippet that also remembers its host id,
 * crossing parcels as one serialized object.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

/**
 * A port knocking sequence to run: a snippet whose script is the knock expression, for one host.
 */
public class PortKnockingItem extends SnippetItem {

    public static final Parcelable.Creator<PortKnockingItem> CREATOR = new Parcelable.Creator<PortKnockingItem>() {
        @Override
        public PortKnockingItem createFromParcel(Parcel in) {
            // The parcel must hold a PortKnockingItem, not a plain SnippetItem.
            return (PortKnockingItem) in.readSerializable();
        }

        @Override
        public PortKnockingItem[] newArray(int size) {
            return new PortKnockingItem[size];
        }
    };

    private final Long hostId;

    public PortKnockingItem(PortKnockingDBModel model) {
        // Calls the plain four-argument constructor, so execute and closeAfterRun start false
        // rather than taking the model's defaults.
        super(model.getTitle(), model.getExpression(), model.getIdInDatabase(), false);
        hostId = model.getHostId();
    }

    public Long getHostId() {
        return hostId;
    }
}
