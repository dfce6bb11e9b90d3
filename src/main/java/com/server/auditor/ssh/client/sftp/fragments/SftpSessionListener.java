/*
 * Receives callbacks from the native SFTP session and drives one file-system pane from them.
 * Several request-finished callbacks post a runnable to the UI thread, while transfer, size and
 * error callbacks act on the calling thread. Navigation works through shared pane fields:
 * onHomePathLoaded seeds history, onPathChanged stores currentPath and either changes into a
 * pending selectedFileName or shows the blocker and lists, and onLsLoaded fills the pane or
 * recovers from a failed listing. Transfers move from onRequestSizeExecuted through
 * onFilesListPrepared to onFileTransferred, which asks the manager for the next file until told to
 * finish.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.crystalnix.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;
import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.sftp.transfer.AbstractSftpFileManager;
import com.server.auditor.ssh.client.transfer.dialogs.ActionDialogs;

import lib.terminal.core.files.browser.model.RemoteFile;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

class SftpSessionListener implements OnLibTermiusSftpSessionActionListener {
    /**
     * Used as the SftpManager that receives transfer and removal requests; each use casts it.
     */
    final AbstractSftpFileManager listener;
    final SftpFileSystemFragment panel;

    SftpSessionListener(SftpFileSystemFragment fileSystem, AbstractSftpFileManager listener) {
        this.panel = fileSystem;
        this.listener = listener;
    }

    /**
     * Shared completion step for remove, copy, create and error results. A non-empty result is
     * toasted and, when the blocker is up and the pane active, the blocker is dismissed and the
     * action button shown again. An empty result counts as success and relists the current
     * directory with the pane's sort mode, leaving onLsLoaded to dismiss the blocker.
     */
    private void showResultOrRefresh(String result) {
        if (!TextUtils.isEmpty(result)) {
            Toast.makeText(panel.getActivity(), result, Toast.LENGTH_LONG).show();
            if (panel.deleteBlocker.isShowing() && panel.isActive()) {
                Timber.d("-----<<< mBlockerLoadingFragment.dismiss in the checkResultAndRefres", new Object[0]);
                panel.deleteBlocker.dismissBlocked(panel.getChildFragmentManager());
                panel.actionMenuButton.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        panel.sftpSession.ls(panel.sortMode);
    }

    public void handleError(String result) {
        showResultOrRefresh(result);
    }

    public void confirmRemove(String message, View.OnClickListener onConfirmClickListener, String currentPath) {
        // An empty message skips confirmation and goes straight to the relist; any other message
        // opens a remove confirmation for currentPath.
        if (TextUtils.isEmpty(message)) {
            showResultOrRefresh(message);
        } else {
            panel.dialogManager.showConfirmDialog(panel.getActivity(), onConfirmClickListener, message, currentPath, ActionDialogs.ActionType.remove);
        }
    }

    public void onLsLoaded(String result, List<RemoteFile> files) {
        Timber.d("--- onLsRequestFinished", new Object[0]);
        // Results arriving after the pane became inactive are dropped, so no view is touched.
        if (!panel.isActive()) {
            Timber.d("--- onLsRequestFinished return", new Object[0]);
        } else if (!TextUtils.isEmpty(result)) {
            // Only this exact result string gets a permission toast; any other listing error goes
            // straight to the recovery below.
            if ("LS error: 3".equals(result)) {
                Toast.makeText(panel.getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
            }
            // A failed listing clears any pending entry name and returns to the previous directory
            // when history allows.
            panel.selectedFileName = null;
            if (panel.sftpSession.hasBackwardHistory()) {
                panel.sftpSession.cdBackward();
                return;
            }
            // Without history, resolve the current path and then step up one level
            panel.selectedFileName = "..";
            panel.sftpSession.getRealCurrentPath();
        } else {
            // The new list replaces the pane contents, then the blocker raised by onPathChanged or
            // createFolder is dismissed, the pull-to-refresh spinner stops and the path bar gets
            // both the current and last path.
            panel.setFiles(files);
            if (panel.deleteBlocker.isShowing()) {
                Timber.d("-----<<< mBlockerLoadingFragment.dismiss in the onLsRequestFinished", new Object[0]);
                panel.deleteBlocker.dismissBlocked(panel.getChildFragmentManager());
                panel.actionMenuButton.setVisibility(View.VISIBLE);
            }
            if (panel.swipeRefreshLayout != null) {
                panel.swipeRefreshLayout.setRefreshing(false);
            }
            panel.contextualMenu.updatePath(panel.currentPath, panel.lastPath);
        }
    }

    public void onCdFinished(boolean result) {
        Timber.d("--- onCDRequestFinished", new Object[0]);
        // Only a successful cd re-resolves the real path; a failed cd leaves the pane as it was.
        if (result) {
            panel.sftpSession.getRealCurrentPath();
        }
    }

    public void onHomePathLoaded(String homePath) {
        // The home path becomes lastPath and seeds the session's history before the channel path
        // and then the real current path are requested.
        panel.lastPath = homePath;
        ((SftpManager) panel.sftpSession).initHistory(panel.lastPath);
        panel.sftpSession.getChannelPath();
        panel.sftpSession.getRealCurrentPath();
    }

    public void onPathChanged(String path) {
        if (!panel.isActive()) {
            return;
        }
        // A null path keeps the previous currentPath but still lets a pending entry or a listing
        // proceed.
        if (path != null) {
            panel.currentPath = path;
            panel.sftpSession.setCurrentPath(path);
            panel.contextualMenu.updatePath(path);
        }
        // A pending entry name is opened relative to the resolved path instead of listing it
        if (panel.selectedFileName != null) {
            // The pending name is cleared before cd so the next path change lists instead of
            // repeating the cd; e.g. resolved "/var" with pending ".." gives cd("/var/..").
            String selected = panel.selectedFileName;
            panel.selectedFileName = null;
            // With a null path the join starts from empty, so pending ".." becomes cd("/..").
            if (path == null) {
                path = "";
            }
            panel.sftpSession.cd(path.concat(File.separator).concat(selected));
            return;
        }
        // The blocker stays up until a successful listing in onLsLoaded dismisses it.
        panel.deleteBlocker.showBlocked(panel.getChildFragmentManager());
        panel.sftpSession.ls(panel.sortMode);
    }

    public void onRemoveResult(String result) {
        showResultOrRefresh(result);
    }

    public void onCopyResult(String result) {
        showResultOrRefresh(result);
    }

    public void onCreateResult(String result) {
        showResultOrRefresh(result);
    }

    @Override
    public void onCdRequestFinished(boolean result) {
        // Like the other request-finished callbacks that post a runnable, the result is handed to
        // the UI thread instead of being handled here.
        panel.getActivity().runOnUiThread(new CdResultRunnable(this, result));
    }

    @Override
    public void onChangeModeRequestFinished(String result) {
        panel.getActivity().runOnUiThread(new ChangeModeResultRunnable(this, result));
    }

    @Override
    public void onError(int status) {
        ((SftpFragment) panel.getParentFragment()).onSessionError(panel, panel.sftpSession.getSshConnection());
    }

    @Override
    public void onFileTransferred(int requestCode, boolean shouldFinishTransfer) {
        // While shouldFinishTransfer is false the manager is asked to transfer the next file for
        // requestCode, so this callback drives the queue one file at a time.
        if (shouldFinishTransfer) {
            // If the editor progress dialog is still showing, transferring is ended, the dialog is
            // dismissed and cleared, and any pending upload is cleaned up.
            if (panel.editorLauncher.getProgressDialog() != null && panel.editorLauncher.getProgressDialog().isShowing()) {
                ((SftpManager) listener).endOfTransferring();
                if (panel.editorLauncher.getProgressDialog() != null) {
                    panel.editorLauncher.getProgressDialog().dismiss();
                }
                panel.editorLauncher.dismissProgressDialog();
                panel.editorLauncher.cleanupPendingUpload();
            }
            // Request codes 0 and 7 refresh this pane; every other code refreshes the other pane.
            if (requestCode == 0 || requestCode == 7) {
                panel.editorLauncher.refreshPane(panel);
                return;
            } else {
                panel.editorLauncher.refreshOtherPane(panel);
                return;
            }
        }
        ((SftpManager) listener).transferNextFileFromList(requestCode);
    }

    @Override
    public void onFilesListPrepared(boolean createFolder, boolean isPut, String dir, List<RemoteFile> filteredFiles) {
        // With createFolder set the prepared entries are logged and removed rather than
        // transferred; otherwise transferEntries gets 1 for a put and 2 for anything else.
        if (!createFolder) {
            if (!isPut) {
                ((SftpManager) listener).transferEntries(2, dir, filteredFiles);
            } else {
                ((SftpManager) listener).transferEntries(1, dir, filteredFiles);
            }
        } else {
            Iterator<RemoteFile> iterator = filteredFiles.iterator();
            while (iterator.hasNext()) {
                Timber.d("--- entry for removing: %s", iterator.next().getFileName());
            }
            ((SftpManager) listener).removePreparedEntries(filteredFiles);
        }
    }

    @Override
    public void onGetHomePathRequestFinished(String homePath) {
        // requireNonNull throws when the pane has no activity, whereas onGetPathRequestFinished
        // drops the path in that case.
        Objects.requireNonNull(panel.getActivity()).runOnUiThread(new HomePathResultRunnable(this, homePath));
    }

    @Override
    public void onGetPathRequestFinished(String path) {
        Activity activity = panel.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new PathResultRunnable(this, path));
        }
    }

    @Override
    public void onGetRequestFinished(String result, String message, View.OnClickListener onConfirmClickListener) {
        // A non-empty message stops here and shows a transfer confirmation for the result.
        if (!TextUtils.isEmpty(message)) {
            panel.dialogManager.showConfirmDialog(panel.getActivity(), onConfirmClickListener, message, result, ActionDialogs.ActionType.transfer);
            return;
        }
        // The progress dialog is dismissed only while it is showing.
        if (panel.editorLauncher.getProgressDialog() != null && panel.editorLauncher.getProgressDialog().isShowing()) {
            panel.editorLauncher.getProgressDialog().dismiss();
            panel.editorLauncher.dismissProgressDialog();
        }
        // A pending upload starts with the current selection; otherwise the selection is cleared.
        // The other pane is refreshed in both cases.
        if (panel.editorLauncher.isUploadPending()) {
            panel.editorLauncher.startUpload(panel, panel.selectedFiles);
        } else {
            panel.selectedFiles.clear();
        }
        panel.editorLauncher.refreshOtherPane(panel);
    }

    @Override
    public void onLsRequestFinished(List<RemoteFile> remoteFile, String result) {
        panel.getActivity().runOnUiThread(new LsResultRunnable(this, result, remoteFile));
    }

    @Override
    public void onMkDirRequestFinished(String result) {
        panel.getActivity().runOnUiThread(new MkDirResultRunnable(this, result));
    }

    /**
     * A non-empty message asks for confirmation and stops. On success the selection and
     * temp directory are cleared and this pane is refreshed.
     */
    @Override
    public void onPutRequestFinished(String result, String message, View.OnClickListener onConfirmClickListener) {
        if (!TextUtils.isEmpty(message)) {
            panel.dialogManager.showConfirmDialog(panel.getActivity(), onConfirmClickListener, message, result, ActionDialogs.ActionType.transfer);
            return;
        }
        // Unlike the get path, the dialog is dismissed whenever it exists, showing or not.
        if (panel.editorLauncher.getProgressDialog() != null) {
            panel.editorLauncher.getProgressDialog().dismiss();
            panel.editorLauncher.dismissProgressDialog();
        }
        panel.selectedFiles.clear();
        panel.editorLauncher.clearTempDirectory();
        panel.editorLauncher.refreshPane(panel);
    }

    @Override
    public void onRenameRequestFinished(String result) {
        panel.getActivity().runOnUiThread(new RenameResultRunnable(this, result));
    }

    @Override
    public void onRequestSizeExecuted(boolean sourceIsRemote, String requestPath, long cachedSize) {
        // The total size in bytes goes with the source side and path to preparePutList, which
        // continues preparing the transfer list.
        Timber.d("--- Total size of items: %s bytes.", Long.valueOf(cachedSize));
        ((SftpManager) listener).preparePutList(sourceIsRemote, requestPath, cachedSize);
    }

    @Override
    public void onRmDirRequestFinished(String result, String message, View.OnClickListener onConfirmClickListener) {
        // Message, confirm listener and result all travel to the UI thread together, so any remove
        // confirmation is shown from there.
        panel.getActivity().runOnUiThread(new RmDirResultRunnable(this, message, onConfirmClickListener, result));
    }

    @Override
    public void onRmRequestFinished(String result, String message) {
        panel.getActivity().runOnUiThread(new RmResultRunnable(this, result));
    }
}
