// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers;

import android.os.Environment;

import com.crystalnix.termius.libtermius.wrappers.sftp.FileSystemTransport;

import lib.terminal.core.files.browser.model.RemoteFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** This device's files, through java.io and java.nio; a session starts in the shared storage. */
public class LocalFileSystemSessionTransport implements FileSystemTransport {

    private static final PosixFilePermission[] BITS = {
            PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
            PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
            PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ};

    private boolean connected;

    @Override
    public void connect() {
        connected = true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void close() {
        connected = false;
    }

    @Override
    public String home() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public String realPath(String path) throws IOException {
        return new File(path).getCanonicalPath();
    }

    @Override
    public RemoteFile stat(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("No such file: " + path);
        }
        return entry(file);
    }

    @Override
    public List<RemoteFile> list(String directory) throws IOException {
        File[] children = new File(directory).listFiles();
        if (children == null) {
            throw new IOException("Cannot read " + directory);
        }
        List<RemoteFile> files = new ArrayList<>();
        for (File child : children) {
            files.add(entry(child));
        }
        return files;
    }

    private static RemoteFile entry(File file) {
        Path path = file.toPath();
        boolean symlink = Files.isSymbolicLink(path);
        boolean directory = Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS);
        return new RemoteFile(file.getName(), file.getAbsolutePath(), file.length(), directory, mode(path), symlink);
    }

    private static int mode(Path path) {
        try {
            Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(path);
            int mode = 0;
            for (int i = 0; i < BITS.length; i++) {
                if (permissions.contains(BITS[i])) {
                    mode |= 1 << i;
                }
            }
            return mode;
        } catch (IOException | UnsupportedOperationException e) {
            return 0;
        }
    }

    @Override
    public InputStream read(String path) throws IOException {
        return Files.newInputStream(Paths.get(path));
    }

    @Override
    public OutputStream write(String path) throws IOException {
        return Files.newOutputStream(Paths.get(path));
    }

    @Override
    public void mkdir(String path) throws IOException {
        Files.createDirectory(Paths.get(path));
    }

    @Override
    public void remove(String path, boolean directory) throws IOException {
        Files.delete(Paths.get(path));
    }

    @Override
    public void rename(String oldPath, String newPath) throws IOException {
        Files.move(Paths.get(oldPath), Paths.get(newPath), StandardCopyOption.ATOMIC_MOVE);
    }

    @Override
    public void chmod(String path, int permissions) throws IOException {
        Set<PosixFilePermission> set = new HashSet<>();
        for (int i = 0; i < BITS.length; i++) {
            if ((permissions & (1 << i)) != 0) {
                set.add(BITS[i]);
            }
        }
        Files.setPosixFilePermissions(Paths.get(path), set);
    }
}
