package com.server.auditor.ssh.client.ui.hosts.picker;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.HostBucketWrapper;

/** The host picker's side of its callers. */
public interface HostPickerContract {

    /** Told the host that was picked from the list. */
    interface HostPickedListener {
        void onHostPicked(Host host);
    }

    /** Told the bucket that was picked, with the keys and region to reach it. */
    interface BucketChosenListener {
        void onBucketChosen(HostBucketWrapper bucket);
    }
}
