/*
 * Receives SFTP connection events for one file pane and ties the resulting SSH connection to the
 * matching slot of the owning callback. onManagerReady picks the primary or secondary slot by
 * comparing the pane with the fragment's primary pane, stores the manager's connection there, and
 * hands the manager to the pane. Ready and failure events are posted to the UI thread as
 * runnables. updateSession and resetSession apply a slot's connection to a pane, falling back to
 * the shared local connection.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import com.server.auditor.ssh.client.sftp.transfer.AbstractSftpFileManager;
import com.server.auditor.ssh.client.sftp.transfer.SftpConnectionListener;
import com.server.auditor.ssh.client.sftp.transfer.SftpSessionProvider;

class PaneConnectionListener implements SftpConnectionListener {

    final SftpFragment.FileCallback owner;
    final SftpFileSystemFragment session;

    PaneConnectionListener(SftpFragment.FileCallback owner, SftpFileSystemFragment session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onManagerReady(final AbstractSftpFileManager manager) {
        // Nothing below runs when isAdded() is false, so no connection slot or pane is touched.
        if (!owner.fragment.isAdded()) return;

        // Only a pane equal to primaryFragment writes primaryConnection; any other pane, including
        // one not yet attached, writes secondaryConnection.
        if (session.equals(owner.fragment.primaryFragment))
            owner.primaryConnection = manager.getSshConnection();
        else
            owner.secondaryConnection = manager.getSshConnection();

        session.setSftpSession(manager);
        // Re-attaching the tabs to the view pager can change the selected tab, so the position is
        // read first and restored without animation.
        if (owner.fragment.tabLayout != null) {
            int position = owner.fragment.tabLayout.getSelectedTabPosition();
            owner.fragment.tabLayout.setupWithViewPager(owner.fragment.viewPager);
            owner.fragment.viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onConnectionReady() {
        // The work is posted to the UI thread; when getActivity() returns null the event is dropped.
        if (owner.fragment.getActivity() != null) {
            owner.fragment.getActivity().runOnUiThread(new ActionRunnableA(this, session));
        }
    }

    @Override
    public void onConnectionFailed(String reason) {
        if (owner.fragment.getActivity() != null) {
            // The failure reason is not handed to the runnable; it gets only this listener and the
            // pane.
            owner.fragment.getActivity().runOnUiThread(new ActionRunnableB(this, session));
        }
    }

    public void updateSession(SftpFileSystemFragment update) {
        if (!owner.fragment.isAdded()) return;

        update.refreshLoadingBlocker();
        if (update.equals(owner.fragment.primaryFragment)) {
            // updateSession keeps any connection already in the slot and fills only an empty slot
            // with localConnection before applying it.
            if (owner.primaryConnection == null) owner.primaryConnection = SftpSessionProvider.localConnection;
            owner.applyConnection(owner.primaryConnection, update);
        } else {
            if (owner.secondaryConnection == null) owner.secondaryConnection = SftpSessionProvider.localConnection;
            owner.applyConnection(owner.secondaryConnection, update);
        }
    }

    public void resetSession(SftpFileSystemFragment update) {
        if (!owner.fragment.isAdded()) return;

        update.refreshLoadingBlocker();
        if (update.equals(owner.fragment.primaryFragment)) {
            // Unlike updateSession, a reset always overwrites the slot with localConnection,
            // dropping whatever remote connection was stored.
            owner.primaryConnection = SftpSessionProvider.localConnection;
            owner.applyConnection(owner.primaryConnection, update);
        } else {
            owner.secondaryConnection = SftpSessionProvider.localConnection;
            owner.applyConnection(owner.secondaryConnection, update);
        }
    }
}
