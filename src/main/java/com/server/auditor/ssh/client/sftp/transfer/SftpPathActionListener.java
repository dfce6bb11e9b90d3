/*
 * Callbacks from a file-browser view: an item or path was chosen, a rename or new folder was
 * requested, or the sort order changed.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import lib.terminal.core.files.browser.model.RemoteFile;
import lib.terminal.core.files.browser.sort.SortMode;

public interface SftpPathActionListener {
    void onItemAction(RemoteFile remoteFile);

    void onPathAction(String path);

    void onRenameRequest(String path);

    void onCreateFolderRequest(String path);

    void onSortChanged(SortMode sortMode);
}
