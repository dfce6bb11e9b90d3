package com.server.auditor.ssh.client.app.account;

import androidx.lifecycle.LiveData;

import com.server.auditor.ssh.client.models.SyncState;

/** The signed-in account's state, kept current for the profile screen. */
public interface AccountRepository {

    /** Told when the account's running plan (subscription or trial) has ended. */
    interface AccountListener {
        void onAccountUpdated();
    }

    LiveData<SyncState> getSyncState();

    /** Stops watching the account; the repository is not used afterwards. */
    void release();
}
