// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers.sftp;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sftp.transfer.AbstractSftpFileManager;
import com.server.auditor.ssh.client.sftp.transfer.SftpCalcSizeListener;
import com.server.auditor.ssh.client.sftp.transfer.TransferListener;

import lib.terminal.core.files.browser.model.RemoteFile;
import lib.terminal.core.files.browser.sort.SortMode;
import lib.terminal.core.session.TerminalSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The file manager of one pane over a file-system session: each request runs in order on a thread
 * of the manager's and its answer reaches the listener on the main thread.
 */
public class SftpManager extends AbstractSftpFileManager {

    /** Transfer request codes: the files land in this manager's pane, or in the other one. */
    public static final int TO_THIS_PANE = 0;
    public static final int TO_OTHER_PANE = 2;

    private static final int BUFFER = 32 * 1024;

    protected final FileSystemSession mFileSystemSession;
    protected final Connection mConnection;
    protected OnLibTermiusSftpSessionActionListener mOnLibTermiusSftpSessionActionListener;
    private final long mId;
    private final TerminalSession mTerminalSession;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "sftp-manager");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean cancelled;
    private volatile String lastTransferError = "";
    private final List<RemoteFile> queue = new ArrayList<>();
    private String queueTarget;

    public SftpManager(FileSystemSession session, long id, Connection connection) {
        this(session, id, connection, null);
    }

    public SftpManager(FileSystemSession session, long id, Connection connection, TerminalSession terminalSession) {
        mFileSystemSession = session;
        mId = id;
        mConnection = connection;
        mTerminalSession = terminalSession;
        mSortType = SortMode.Abc_show;
        mCurrentPath = session.getCurrentPath();
    }

    public void setLibTermiusSftpActionListener(OnLibTermiusSftpSessionActionListener listener) {
        mOnLibTermiusSftpSessionActionListener = listener;
    }

    private FileSystemTransport transport() {
        return mFileSystemSession.getTransport();
    }

    private interface Request {
        void run(OnLibTermiusSftpSessionActionListener listener) throws IOException;
    }

    /**
     * Runs the request on the manager's thread; a lost session is reported with onError. A
     * manager not yet given to a pane (no listener) drops requests.
     */
    private void submit(Request request) {
        worker.execute(() -> {
            OnLibTermiusSftpSessionActionListener listener = mOnLibTermiusSftpSessionActionListener;
            if (listener == null) {
                return;
            }
            try {
                request.run(listener);
            } catch (IOException | RuntimeException e) {
                if (!mFileSystemSession.isConnected() && listener != null) {
                    post(() -> listener.onError(1));
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static String message(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    private static String join(String directory, String name) {
        return SftpSessionTransport.child(directory, name);
    }

    @Override
    public void ls() {
        ls(mSortType);
    }

    /** Lists the current directory in the sort mode, with ".." first unless it is the root. */
    @Override
    public void ls(SortMode sortType) {
        mSortType = sortType;
        String path = mCurrentPath;
        submit(listener -> {
            List<RemoteFile> files;
            String result = "";
            try {
                files = new ArrayList<>(transport().list(path));
                if (!"/".equals(path)) {
                    files.add(new RemoteFile("..", join(path, ".."), 0, true, 0));
                }
                files = sortType.apply(files);
            } catch (IOException e) {
                files = null;
                result = "LS error: " + message(e);
            }
            List<RemoteFile> listed = files;
            String answer = result;
            post(() -> listener.onLsRequestFinished(listed, answer));
        });
    }

    @Override
    public void changeMode(String path, int permissions) {
        submit(listener -> {
            String result = "";
            try {
                transport().chmod(path, permissions);
            } catch (IOException e) {
                result = message(e);
            }
            String answer = result;
            post(() -> listener.onChangeModeRequestFinished(answer));
        });
    }

    /** Enters the directory and keeps it in the history, after the entry the pane is on. */
    @Override
    public void cd(String path) {
        submit(listener -> {
            boolean entered = enter(path);
            if (entered) {
                while (mHistroryPaths.size() > mIdxHistory + 1) {
                    mHistroryPaths.remove(mHistroryPaths.size() - 1);
                }
                mHistroryPaths.add(mCurrentPath);
                mIdxHistory = mHistroryPaths.size() - 1;
            }
            post(() -> listener.onCdRequestFinished(entered));
        });
    }

    /** False for a file, a missing path, or ".." where there is no parent (the root). */
    private boolean enter(String path) {
        try {
            String real = transport().realPath(path);
            if (!transport().stat(real).isDirectory() || (path.endsWith("/..") && real.equals(mCurrentPath))) {
                return false;
            }
            mCurrentPath = real;
            mFileSystemSession.setCurrentPath(real);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void cdWithoutHistory(String path) {
        submit(listener -> {
            boolean entered = enter(path);
            post(() -> listener.onCdRequestFinished(entered));
        });
    }

    @Override
    public void cdBackward() {
        if (hasBackwardHistory()) {
            mIdxHistory--;
            cdWithoutHistory(mHistroryPaths.get(mIdxHistory));
        }
    }

    @Override
    public void cdForward() {
        if (hasForwardHistory()) {
            mIdxHistory++;
            cdWithoutHistory(mHistroryPaths.get(mIdxHistory));
        }
    }

    public void initHistory(String homePath) {
        mHistroryPaths.clear();
        mHistroryPaths.add(homePath);
        mIdxHistory = 0;
    }

    @Override
    public void getRealCurrentPath() {
        String path = mCurrentPath;
        submit(listener -> {
            String real;
            try {
                real = transport().realPath(path);
            } catch (IOException e) {
                real = null;
            }
            String answer = real;
            post(() -> listener.onGetPathRequestFinished(answer));
        });
    }

    @Override
    public void requestHomePath() {
        submit(listener -> {
            String home = transport().home();
            mCurrentPath = home;
            mFileSystemSession.setCurrentPath(home);
            post(() -> listener.onGetHomePathRequestFinished(home));
        });
    }

    @Override
    public void getChannelPath() {
        mCurrentPath = mFileSystemSession.getCurrentPath();
    }

    /** The total size of the files (directories counted with all they hold), in bytes. */
    @Override
    public void calculateSizeChoosen(String path, List<RemoteFile> files, SftpCalcSizeListener listener) {
        worker.execute(() -> {
            long total = 0;
            for (RemoteFile file : files) {
                try {
                    total += size(join(path, file.getFileName()), file.isDirectory());
                } catch (IOException e) {
                    // an unreadable entry counts as empty
                }
            }
            long size = total;
            post(() -> listener.onSizeCalculated(size));
        });
    }

    private long size(String path, boolean directory) throws IOException {
        if (!directory) {
            return transport().stat(path).getSize();
        }
        long total = 0;
        for (RemoteFile child : transport().list(path)) {
            total += size(child.getPath(), child.isDirectory());
        }
        return total;
    }

    @Override
    public void rm(RemoteFile file) {
        List<RemoteFile> files = new ArrayList<>();
        files.add(file);
        rm(files);
    }

    /** Removes the entries (directories with all they hold) from the current directory. */
    @Override
    public void rm(List<RemoteFile> files) {
        String directory = mCurrentPath;
        submit(listener -> {
            String result = "";
            for (RemoteFile file : files) {
                try {
                    delete(join(directory, file.getFileName()), file.isDirectory());
                } catch (IOException e) {
                    result = message(e);
                }
            }
            String answer = result;
            post(() -> listener.onRmRequestFinished(answer, null));
        });
    }

    private void delete(String path, boolean directory) throws IOException {
        if (directory) {
            for (RemoteFile child : transport().list(path)) {
                delete(child.getPath(), child.isDirectory());
            }
        }
        transport().remove(path, directory);
    }

    /** Removes the entries a listing prepared (full paths). */
    public void removePreparedEntries(List<RemoteFile> files) {
        submit(listener -> {
            String result = "";
            for (RemoteFile file : files) {
                try {
                    delete(file.getPath(), file.isDirectory());
                } catch (IOException e) {
                    result = message(e);
                }
            }
            String answer = result;
            post(() -> listener.onRmRequestFinished(answer, null));
        });
    }

    /** Renames an entry; bare names are taken in the current directory. */
    @Override
    public void rename(String oldPath, String newPath) {
        String directory = mCurrentPath;
        submit(listener -> {
            String result = "";
            try {
                transport().rename(inDirectory(directory, oldPath), inDirectory(directory, newPath));
            } catch (IOException e) {
                result = message(e);
            }
            String answer = result;
            post(() -> listener.onRenameRequestFinished(answer));
        });
    }

    private static String inDirectory(String directory, String path) {
        return path.startsWith("/") ? path : join(directory, path);
    }

    @Override
    public void mkDir(String path) {
        submit(listener -> {
            String result = "";
            try {
                transport().mkdir(path);
            } catch (IOException e) {
                result = message(e);
            }
            String answer = result;
            post(() -> listener.onMkDirRequestFinished(answer));
        });
    }

    @Override
    public void getStorageClass(String path, StorageClassListener listener) {
        mFileSystemSession.getStorageClass(path, listener);
    }

    @Override
    public void changeStorageClass(String path, StorageClass storageClass, StorageClassListener listener) {
        mFileSystemSession.changeStorageClass(path, storageClass, listener);
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public boolean isS3Manager() {
        return false;
    }

    @Override
    public Connection getSshConnection() {
        return mConnection;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public TerminalSession getTerminalSession() {
        return mTerminalSession;
    }

    /** Types the path into the terminal session; false without a connected one. */
    @Override
    public boolean putPath(String path, TerminalSession session) {
        if (session == null || !session.isConnected()) {
            return false;
        }
        session.write(path);
        return true;
    }

    @Override
    public boolean putPath(String path) {
        return putPath(path, mTerminalSession);
    }

    /** Copies from this device's sourceDir to targetDir of the manager's file system (this pane). */
    public void startTransferFilesFromLocalStorageToRemoteHost(String sourceDir, String targetDir, SftpManager target,
                                                               List<RemoteFile> files, TransferListener listener) {
        transfer(new com.crystalnix.termius.libtermius.wrappers.LocalFileSystemSessionTransport(), sourceDir,
                target.transport(), targetDir, files, listener, TO_THIS_PANE);
    }

    /** Copies from this manager's sourceDir to this device's targetDir (the other pane). */
    public void startTransferFilesFromRemoteHostToLocalStorage(String sourceDir, List<RemoteFile> files, String targetDir,
                                                               SftpManager source, TransferListener listener) {
        transfer(source.transport(), sourceDir, new com.crystalnix.termius.libtermius.wrappers.LocalFileSystemSessionTransport(),
                targetDir, files, listener, TO_OTHER_PANE);
    }

    public void startTransferFromLocalToLocal(String sourceDir, String targetDir, List<RemoteFile> files,
                                              TransferListener listener) {
        transfer(transport(), sourceDir, transport(), targetDir, files, listener, TO_OTHER_PANE);
    }

    public void startTransferFilesBetweenRemoteHosts(String sourceDir, String targetDir, SftpManager source,
                                                     SftpManager target, List<RemoteFile> files, TransferListener listener) {
        transfer(source.transport(), sourceDir, target.transport(), targetDir, files, listener, TO_OTHER_PANE);
    }

    /**
     * Copies the entries (directories with all they hold) through this device, telling the
     * listener of each file and each block; the listener or cancelTransferring can stop it.
     */
    private void transfer(FileSystemTransport from, String sourceDir, FileSystemTransport to, String targetDir,
                          List<RemoteFile> files, TransferListener listener, int requestCode) {
        cancelled = false;
        submit(actionListener -> {
            long total = 0;
            for (RemoteFile file : files) {
                try {
                    total += sizeOn(from, join(sourceDir, file.getFileName()), file.isDirectory());
                } catch (IOException e) {
                    // counted as empty
                }
            }
            listener.onProgress(total);
            String result = "";
            try {
                for (RemoteFile file : files) {
                    if (cancelled) {
                        break;
                    }
                    copy(from, join(sourceDir, file.getFileName()), to, join(targetDir, file.getFileName()),
                            file.isDirectory(), listener);
                }
            } catch (IOException e) {
                result = message(e);
            }
            listener.end();
            String answer = result;
            lastTransferError = answer;
            if (actionListener != null) {
                post(() -> actionListener.onFileTransferred(requestCode, true));
            }
        });
    }

    private static long sizeOn(FileSystemTransport transport, String path, boolean directory) throws IOException {
        if (!directory) {
            return transport.stat(path).getSize();
        }
        long total = 0;
        for (RemoteFile child : transport.list(path)) {
            total += sizeOn(transport, child.getPath(), child.isDirectory());
        }
        return total;
    }

    private void copy(FileSystemTransport from, String source, FileSystemTransport to, String target, boolean directory,
                      TransferListener listener) throws IOException {
        if (directory) {
            try {
                to.mkdir(target);
            } catch (IOException exists) {
                // already there: files are copied into it
            }
            for (RemoteFile child : from.list(source)) {
                if (cancelled) {
                    return;
                }
                copy(from, child.getPath(), to, join(target, child.getFileName()), child.isDirectory(), listener);
            }
            return;
        }
        listener.onTransferItem(0, source, target, from.stat(source).getSize());
        byte[] buffer = new byte[BUFFER];
        try (InputStream in = from.read(source); OutputStream out = to.write(target)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (!listener.shouldContinue(n) || cancelled) {
                    cancelled = true;
                    return;
                }
            }
        }
    }

    /** Why the last transfer stopped early, or "". */
    public String getLastTransferError() {
        return lastTransferError;
    }

    /** Lists every file under path (directories opened) and hands the list to onFilesListPrepared. */
    public void preparePutList(boolean sourceIsRemote, String path, long cachedSize) {
        submit(listener -> {
            List<RemoteFile> entries = new ArrayList<>();
            flatten(path, entries);
            post(() -> listener.onFilesListPrepared(false, !sourceIsRemote, path, entries));
        });
    }

    private void flatten(String path, List<RemoteFile> entries) throws IOException {
        for (RemoteFile child : transport().list(path)) {
            if (child.isDirectory()) {
                flatten(child.getPath(), entries);
            } else {
                entries.add(child);
            }
        }
    }

    /** Queues the files to be copied, one at a time, into dir of this file system. */
    public void transferEntries(int requestCode, String dir, List<RemoteFile> files) {
        synchronized (queue) {
            queue.clear();
            queue.addAll(files);
            queueTarget = dir;
        }
        transferNextFileFromList(requestCode);
    }

    /** Copies the next queued file; onFileTransferred says when the queue is empty. */
    public void transferNextFileFromList(int requestCode) {
        submit(listener -> {
            RemoteFile next;
            boolean last;
            synchronized (queue) {
                next = queue.isEmpty() ? null : queue.remove(0);
                last = queue.isEmpty();
            }
            if (next != null) {
                try (InputStream in = transport().read(next.getPath());
                     OutputStream out = transport().write(join(queueTarget, next.getFileName()))) {
                    byte[] buffer = new byte[BUFFER];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            post(() -> listener.onFileTransferred(requestCode, last));
        });
    }

    public void cancelTransferring() {
        cancelled = true;
    }

    public void endOfTransferring() {
        cancelled = false;
    }
}
