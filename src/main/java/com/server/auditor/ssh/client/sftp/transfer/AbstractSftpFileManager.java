/*
 * Defines the operations that a file-browser session offers: listing, navigation with history,
 * permission changes, removal, renaming, folder creation, size calculation and S3 storage classes.
 * Subclasses implement the operations. This base holds the state they share: the current path, the
 * list of visited paths with its cursor, the sort mode and the listeners. From the history list
 * and cursor it answers whether back or forward navigation is possible.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.ArrayList;
import java.util.List;

import lib.terminal.core.files.browser.model.RemoteFile;
import lib.terminal.core.files.browser.sort.SortMode;
import lib.terminal.core.session.TerminalSession;

public abstract     class       AbstractSftpFileManager          {
    public String                      mCurrentPath;
    protected SftpSessionActionListener mOnSfptSessionActionListener;
    /**
     * Visited paths in order. mIdxHistory is the cursor into this list and starts at 0.
     */
    protected final List<String>     mHistroryPaths = new ArrayList<>();
    protected int                         mIdxHistory = 0;
    protected SftpCalcSizeListener      mOnSftpCalcSizeListener;
    protected SortMode             mSortType;


    public abstract void ls();

    public abstract void ls(SortMode sortType);

    public abstract void changeMode(String path, int permissions);

    public abstract void cd(String path);

    protected abstract void cdWithoutHistory(String path);

    public abstract void cdBackward();

    public abstract void cdForward();

    public abstract void getRealCurrentPath();

    public abstract void requestHomePath();

    public abstract void calculateSizeChoosen(String path, List<RemoteFile> files, SftpCalcSizeListener listener);

    public void setSftpActionListener(SftpSessionActionListener listener) {
        this.mOnSfptSessionActionListener = listener;
    }

    public abstract void rm(RemoteFile file);

    public abstract void rm(List<RemoteFile> files);

    public abstract void rename(String oldPath, String newPath);

    public abstract void mkDir(String path);

    public abstract void getStorageClass(String path, StorageClassListener listener);

    public abstract void changeStorageClass(String path, StorageClass storageClass, StorageClassListener listener);

    public abstract boolean isLegacy();

    public abstract boolean isS3Manager();

    /**
     * Returns null unless a subclass overrides it.
     */
    public String getBucketName() {
        return null;
    }

    public abstract Connection getSshConnection();

    public abstract long getId();

    public abstract TerminalSession getTerminalSession();

    public abstract boolean putPath(String path, TerminalSession session);

    public abstract boolean putPath(String path);

    public abstract void getChannelPath();

    /**
     * Forward navigation exists when the cursor sits before the last entry, so a size of 3 with
     * index 1 gives true. An empty list gives size minus one, which is -1, so the result is false.
     */
    public boolean hasForwardHistory() {
        return this.mIdxHistory < this.mHistroryPaths.size() - 1;
    }

    /**
     * Back navigation exists only when the cursor is past the first entry of a non-empty list.
     */
    public boolean hasBackwardHistory() {
        return this.mIdxHistory > 0 && this.mHistroryPaths.size() > 0;
    }

    public void setCurrentPath(String currentPath) {
        this.mCurrentPath = currentPath;
    }

    /**
     * Callback for storage-class lookups and changes. onComplete is reported separately from the
     * class result.
     */
    public interface StorageClassListener {
        void onStorageClassChanged(StorageClass storageClass);

        void onComplete();
    }
}
