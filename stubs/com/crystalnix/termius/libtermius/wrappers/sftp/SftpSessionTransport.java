// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers.sftp;

import lib.terminal.core.files.browser.model.RemoteFile;
import lib.terminal.core.session.transport.SshTransport;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** A server's files over SFTP, handed on to Apache MINA SSHD's SFTP client. */
public class SftpSessionTransport implements FileSystemTransport {

    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final String privateKey;
    private final String passphrase;
    private SshClient client;
    private ClientSession session;
    private SftpClient sftp;

    public SftpSessionTransport(String host, int port, String user, String password, String privateKey,
                                String passphrase) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.privateKey = privateKey;
        this.passphrase = passphrase;
    }

    @Override
    public void connect() throws IOException {
        client = SshClient.setUpDefaultClient();
        client.setKeyIdentityProvider(KeyIdentityProvider.EMPTY_KEYS_PROVIDER);
        client.start();
        try {
            session = SshTransport.openSession(client, host, port, user, password, privateKey, passphrase);
            sftp = SftpClientFactory.instance().createSftpClient(session);
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    @Override
    public boolean isConnected() {
        return sftp != null && sftp.isOpen() && session != null && session.isOpen();
    }

    @Override
    public void close() {
        try {
            if (sftp != null) {
                sftp.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        } finally {
            if (session != null) {
                session.close(true);
            }
            if (client != null) {
                client.stop();
            }
        }
    }

    @Override
    public String home() throws IOException {
        return sftp.canonicalPath(".");
    }

    @Override
    public String realPath(String path) throws IOException {
        return sftp.canonicalPath(path);
    }

    @Override
    public RemoteFile stat(String path) throws IOException {
        SftpClient.Attributes attributes = sftp.stat(path);
        return new RemoteFile(name(path), path, attributes.getSize(), attributes.isDirectory(),
                attributes.getPermissions() & 07777);
    }

    @Override
    public List<RemoteFile> list(String directory) throws IOException {
        List<RemoteFile> files = new ArrayList<>();
        for (SftpClient.DirEntry entry : sftp.readDir(directory)) {
            String name = entry.getFilename();
            if (".".equals(name) || "..".equals(name)) {
                continue;
            }
            SftpClient.Attributes attributes = entry.getAttributes();
            files.add(new RemoteFile(name, child(directory, name), attributes.getSize(), attributes.isDirectory(),
                    attributes.getPermissions() & 07777, attributes.isSymbolicLink()));
        }
        return files;
    }

    @Override
    public InputStream read(String path) throws IOException {
        return sftp.read(path);
    }

    @Override
    public OutputStream write(String path) throws IOException {
        return sftp.write(path);
    }

    @Override
    public void mkdir(String path) throws IOException {
        sftp.mkdir(path);
    }

    @Override
    public void remove(String path, boolean directory) throws IOException {
        if (directory) {
            sftp.rmdir(path);
        } else {
            sftp.remove(path);
        }
    }

    @Override
    public void rename(String oldPath, String newPath) throws IOException {
        sftp.rename(oldPath, newPath);
    }

    @Override
    public void chmod(String path, int permissions) throws IOException {
        SftpClient.Attributes attributes = new SftpClient.Attributes();
        attributes.setPermissions(permissions);
        sftp.setStat(path, attributes);
    }

    static String child(String directory, String name) {
        return directory.endsWith("/") ? directory + name : directory + "/" + name;
    }

    static String name(String path) {
        String trimmed = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int slash = trimmed.lastIndexOf('/');
        return slash >= 0 && trimmed.length() > 1 ? trimmed.substring(slash + 1) : trimmed;
    }
}
