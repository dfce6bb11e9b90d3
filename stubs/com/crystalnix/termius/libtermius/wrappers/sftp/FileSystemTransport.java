// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers.sftp;

import lib.terminal.core.files.browser.model.RemoteFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** The file operations of one file system: a server over SFTP, this device, or an S3 bucket. */
public interface FileSystemTransport {

    void connect() throws IOException;

    boolean isConnected();

    void close();

    /** The directory a session starts in. */
    String home() throws IOException;

    /** The absolute path with "." and ".." resolved. */
    String realPath(String path) throws IOException;

    /** The path's entry (its name, size and kind); throws when there is none. */
    RemoteFile stat(String path) throws IOException;

    /** The entries of a directory, without "." and "..". */
    List<RemoteFile> list(String directory) throws IOException;

    InputStream read(String path) throws IOException;

    OutputStream write(String path) throws IOException;

    void mkdir(String path) throws IOException;

    /** Removes a file, or an empty directory. */
    void remove(String path, boolean directory) throws IOException;

    void rename(String oldPath, String newPath) throws IOException;

    void chmod(String path, int permissions) throws IOException;
}
