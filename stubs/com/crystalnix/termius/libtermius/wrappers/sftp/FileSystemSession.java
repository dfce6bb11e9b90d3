// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers.sftp;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftp.transfer.AbstractSftpFileManager;

import core.client.api.connection.ssh.session.SshSessionBase;
import lib.terminal.core.files.aws.S3SessionTransport;

import java.io.IOException;

/** A file-system session over one transport, with the directory it is in. */
public class FileSystemSession extends SshSessionBase {

    private final FileSystemTransport transport;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile String currentPath;

    public FileSystemSession(FileSystemTransport transport) {
        this.transport = transport;
    }

    public FileSystemTransport getTransport() {
        return transport;
    }

    /** Connects the transport (when not yet connected) and starts in its home directory. */
    public void connect() throws IOException {
        if (!transport.isConnected()) {
            transport.connect();
        }
        if (currentPath == null) {
            currentPath = transport.home();
        }
    }

    @Override
    public boolean isConnected() {
        return transport.isConnected();
    }

    public void disconnect() {
        transport.close();
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }

    public Bucket getS3Bucket() {
        return transport instanceof S3SessionTransport ? ((S3SessionTransport) transport).getBucket() : null;
    }

    public AmazonS3Client getS3Client() {
        return transport instanceof S3SessionTransport ? ((S3SessionTransport) transport).getClient() : null;
    }

    /**
     * Reads the object's storage class on a thread of its own and tells the listener on the main
     * thread; onComplete on failure.
     */
    public void getStorageClass(String path, AbstractSftpFileManager.StorageClassListener listener) {
        runS3(() -> {
            StorageClass storageClass = ((S3SessionTransport) transport).getStorageClass(path);
            mainThread.post(() -> listener.onStorageClassChanged(storageClass));
        }, listener);
    }

    public void changeStorageClass(String path, StorageClass storageClass, AbstractSftpFileManager.StorageClassListener listener) {
        runS3(() -> {
            ((S3SessionTransport) transport).setStorageClass(path, storageClass);
            mainThread.post(() -> listener.onStorageClassChanged(storageClass));
        }, listener);
    }

    private interface S3Call {
        void run() throws IOException;
    }

    private void runS3(S3Call call, AbstractSftpFileManager.StorageClassListener listener) {
        Thread thread = new Thread(() -> {
            try {
                if (!(transport instanceof S3SessionTransport)) {
                    throw new IOException("not a bucket");
                }
                call.run();
            } catch (IOException | RuntimeException e) {
                mainThread.post(listener::onComplete);
            }
        }, "s3-storage-class");
        thread.setDaemon(true);
        thread.start();
    }
}
