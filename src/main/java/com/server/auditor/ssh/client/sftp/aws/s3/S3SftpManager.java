/*
 * Adapts the shared SFTP manager to one S3 bucket by passing bucket, client, path and
 * storage-class work to the file-system session, while SSH-only calls do nothing or return fixed
 * values. The bucket name is kept from construction and returned as given. getChannelPath caches
 * the session's current path in the inherited field, and getRealCurrentPath later reports that
 * cached value. Callers can use isS3Manager, which returns true, to tell this manager apart.
 */
package com.server.auditor.ssh.client.sftp.aws.s3;

import lib.terminal.core.session.TerminalSession;
import lib.terminal.core.files.browser.model.RemoteFile;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.crystalnix.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.sftp.transfer.AbstractSftpFileManager;
import com.server.auditor.ssh.client.sftp.transfer.SftpCalcSizeListener;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.List;

public class S3SftpManager extends SftpManager {

    private String bucketName;

    public S3SftpManager(FileSystemSession libTermiusSftpSession, String bucketName) {
        // Only the session and bucket name change per instance; the other superclass arguments are
        // fixed.
        super(libTermiusSftpSession, -120L, null);
        this.bucketName = bucketName;
    }

    public Bucket getBucket() {
        return mFileSystemSession.getS3Bucket();
    }

    public AmazonS3Client getS3Client() {
        return mFileSystemSession.getS3Client();
    }

    @Override
    public void calculateSizeChoosen(String bucket, List<RemoteFile> filesToCopyWithDirectories, SftpCalcSizeListener sizeChoosenCallback) {
        super.calculateSizeChoosen(bucket, filesToCopyWithDirectories, sizeChoosenCallback);
    }

    @Override
    public void changeMode(String fileName, int access) {

    }

    @Override
    public void changeStorageClass(String fileName, StorageClass storageClass, AbstractSftpFileManager.StorageClassListener callback) {
        // The result comes back through the callback, not through a return value.
        mFileSystemSession.changeStorageClass(fileName, storageClass, callback);
    }

    @Override
    public String getBucketName() {
        return bucketName;
    }

    @Override
    public void getChannelPath() {
        // Must run before getRealCurrentPath, which reports only this cached value and does not
        // ask the session again.
        mCurrentPath = mFileSystemSession.getCurrentPath();
    }

    @Override
    public long getId() {
        // Every instance reports the same id, 0.
        return 0;
    }

    @Override
    public void getRealCurrentPath() {
        // The listener is called at once with the cached path; if getChannelPath has not run, it
        // gets whatever mCurrentPath held before.
        mOnLibTermiusSftpSessionActionListener.onGetPathRequestFinished(mCurrentPath);
    }

    @Override
    public Connection getSshConnection() {
        return mConnection;
    }

    @Override
    public void getStorageClass(String fileName, AbstractSftpFileManager.StorageClassListener callback) {
        mFileSystemSession.getStorageClass(fileName, callback);        
    }

    @Override
    public TerminalSession getTerminalSession() {
        // No terminal session is attached, so callers get null.
        return null;
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public boolean isS3Manager() {
        return true;
    }

    @Override
    public boolean putPath(String localFile, TerminalSession terminalSession) {
        // Always reports failure without reading the local file.
        return false;
    }

    @Override
    public void rename(String oldFileName, String newFileName) {
        super.rename(oldFileName, newFileName);
    }
}
