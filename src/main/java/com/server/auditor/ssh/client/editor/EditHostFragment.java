package com.server.auditor.ssh.client.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * The host editor the app opens: a new host (in the given group) or the given connection to
 * save as a host.
 */
public class EditHostFragment extends HostEditorFragment {

    /** An empty editor for a new host in the group with the given local id (null: no group). */
    public static Fragment newHost(Long groupId) {
        Fragment fragment = new EditHostFragment();
        if (groupId != null) {
            Bundle args = new Bundle();
            args.putLong("group_id", groupId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /** The editor filled from the given connection; a saved host is written over in place. */
    public static Fragment newInstance(Connection connection) {
        return withConnectionArgs(new EditHostFragment(), connection);
    }

    @Override
    protected void onHostSaved(long id) {
        // The list below re-reads the hosts when it comes back on screen.
    }

    @Override
    public int getTitleResId() {
        return hostEditModel.id == -1 ? R.string.new_host : R.string.edit_host;
    }
}
