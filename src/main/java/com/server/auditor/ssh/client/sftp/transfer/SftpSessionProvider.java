/*
 * Opens file sessions and hands a ready file manager to an SftpConnectionListener. openSftpManager
 * picks the path by connection type. SSH and telnet reuse a session that SessionManager already
 * holds connected, or ask it to connect one. Local connections are opened on the UI thread. S3
 * goes through its own entry point, connectS3, which builds a client on a background thread. The
 * activity given at construction is used to post results to the UI thread.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.app.Activity;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.crystalnix.termius.libtermius.wrappers.LocalFileSystemSessionTransport;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.aws.buckets.S3Endpoint;
import com.server.auditor.ssh.client.sftp.aws.s3.S3SftpManager;
import com.server.auditor.ssh.client.utils.SystemInfoHolder;

import java.net.URI;

import timber.log.Timber;
import lib.terminal.core.files.aws.S3SessionTransport;
import lib.terminal.core.session.TerminalSession;

public    class SftpSessionProvider             {

    /**
     * Describes the device itself as a host, reached through a local shell, for browsing local
     * files.
     */
    public static  final  URI               localUri               = SystemInfoHolder.getLocalUri();
    public static  final  Connection        localConnection        = new Host(localUri.getHost(),
            "Local", new LocalProperties("/system/bin/sh"));
    Activity                        activity;
    TerminalSession                 terminalSession;


    public SftpSessionProvider(Activity activity) {
        Timber.d("create new SFTP manager", new Object[0]);
        this.activity = activity;
        // A null activity is refused at once, since later results are posted through it.
        if (this.activity == null) {
            throw new NullPointerException();
        }
    }

    private FileSystemSession createLocalSession() {
        LocalFileSystemSessionTransport transport = new LocalFileSystemSessionTransport();
        return new FileSystemSession(transport);
    }

    private FileSystemSession createS3Session(AmazonS3Client s3Client, Bucket bucket) {
        S3SessionTransport sessionTransport = new S3SessionTransport(s3Client, bucket);
        return new FileSystemSession(sessionTransport);

    }

    private void connectSftpSession(final SftpConnectionListener listener, Connection connection, long localId){
        // Session ids are ints, so the cast narrows the connection's long id; a value above
        // Integer.MAX_VALUE would wrap.
        FileSystemSession session = SessionManager.getInstance().getLibTermiusSftpSession((int)connection.getId());
           try{
               // Cleared first so that a failed lookup leaves null rather than the session from an
               // earlier call.
               terminalSession = null;
               terminalSession = SessionManager.getInstance().getTerminalSession((int)localId);
           }catch (Exception e){
               e.printStackTrace();
           }

        // An already connected session is reused at once, and the listener is called on the
        // current thread.
        if (session != null && session.isConnected()){
            SftpManager mgr = new SftpManager(session, connection.getId(), connection, terminalSession);
            listener.onManagerReady(mgr);
        } else {
            // Otherwise SessionManager connects, and SessionConnectListener carries the connection
            // and listener to report the result.
            SessionManager.getInstance().connectSftpSession(connection, (int)connection.getId(),new SessionConnectListener(this,
                    connection, listener));
        }
    }

    public void connectS3(BasicAWSCredentials credentials, final Bucket bucket, final String regionName, final SftpConnectionListener listener){
        // Empty credentials fail at once on the caller's thread, and no thread is started.
        if (TextUtils.isEmpty(credentials.getAWSAccessKeyId()) || TextUtils.isEmpty(credentials.getAWSSecretKey())){
            listener.onConnectionFailed("Sorry, connection failed");
            return;
        }

        // The manager is handed over without contacting S3 first, and onConnectionReady is never
        // called here. The client is made on a thread of its own; the manager reaches the
        // listener on the main thread.
        Thread connect = new Thread(() -> {
            try {
                Region region = Region.getRegion(regionName);
                AmazonS3Client amazonS3Client = new AmazonS3Client(credentials, region);
                S3Endpoint.apply(amazonS3Client);
                FileSystemSession session = createS3Session(amazonS3Client, bucket);
                AbstractSftpFileManager s3SftpManager = new S3SftpManager(session, bucket.getName());
                activity.runOnUiThread(() -> listener.onManagerReady(s3SftpManager));
            } catch (RuntimeException e) {
                Timber.e(e);
                activity.runOnUiThread(() -> listener.onConnectionFailed("Sorry, connection failed"));
            }
        }, "s3-connect");
        // As a daemon thread it does not keep the process from exiting.
        connect.setDaemon(true);
        connect.start();
    }

    public void openSftpManager(Connection connection, long localId, SftpConnectionListener listener) {
        if (connection == null) {
            throw new IllegalArgumentException("URI cannot be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("SftpConnectionListener cannot be null");
        }

        // SSH, combined SSH/telnet and telnet connections all take the same session path.
        switch (connection.getType()) {
            case ssh:
            case both_ssh_telnet:
                connectSftpSession(listener, connection, localId);
                break;
            case telnet:
                connectSftpSession(listener, connection, localId);
                break;
            case local:
                // Local connections are posted to the UI thread through LocalSftpConnectRunnable
                // rather than opened directly.
                this.activity.runOnUiThread(new LocalSftpConnectRunnable(this, connection, listener));
                break;
            // Any other connection type does nothing, and the listener is never called.
            default:
                break;

        }
    }

    /**
     * A local session is created fresh on each call and needs no terminal session. The listener is
     * called on the current thread.
     */
    public void openLocalSftpManager(Connection connection, SftpConnectionListener listener) {
        FileSystemSession session = createLocalSession();
        listener.onManagerReady(new SftpManager(session, connection.getId(), connection));
    }
}
