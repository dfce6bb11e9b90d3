// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers.sftp;

import android.view.View;

import lib.terminal.core.files.browser.model.RemoteFile;

import java.util.List;

/**
 * What an SftpManager reports back. Every call comes on the main thread. A result string is empty
 * on success and holds the error otherwise.
 */
public interface OnLibTermiusSftpSessionActionListener {

    void onCdRequestFinished(boolean result);

    void onChangeModeRequestFinished(String result);

    /** The session was lost. */
    void onError(int status);

    /** A transfer's file (or, with shouldFinishTransfer, the whole transfer) is done. */
    void onFileTransferred(int requestCode, boolean shouldFinishTransfer);

    void onFilesListPrepared(boolean createFolder, boolean isPut, String dir, List<RemoteFile> filteredFiles);

    void onGetHomePathRequestFinished(String homePath);

    void onGetPathRequestFinished(String path);

    void onGetRequestFinished(String result, String message, View.OnClickListener onConfirmClickListener);

    void onLsRequestFinished(List<RemoteFile> remoteFile, String result);

    void onMkDirRequestFinished(String result);

    void onPutRequestFinished(String result, String message, View.OnClickListener onConfirmClickListener);

    void onRenameRequestFinished(String result);

    void onRequestSizeExecuted(boolean sourceIsRemote, String requestPath, long cachedSize);

    void onRmDirRequestFinished(String result, String message, View.OnClickListener onConfirmClickListener);

    void onRmRequestFinished(String result, String message);
}
