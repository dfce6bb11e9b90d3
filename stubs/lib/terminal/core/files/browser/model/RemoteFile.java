// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.files.browser.model;

/** One entry of a file listing: a file, a directory or a symbolic link (to a directory or not). */
public class RemoteFile {

    private final String fileName;
    private final String path;
    private final long size;
    private final boolean directory;
    private final int permissions;
    private final boolean symlink;

    public RemoteFile(String fileName, String path, long size, boolean directory, int permissions) {
        this(fileName, path, size, directory, permissions, false);
    }

    public RemoteFile(String fileName, String path, long size, boolean directory, int permissions, boolean symlink) {
        this.fileName = fileName;
        this.path = path;
        this.size = size;
        this.directory = directory;
        this.permissions = permissions;
        this.symlink = symlink;
    }

    public String getFileName() {
        return fileName;
    }

    /** The full path of the entry. */
    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isSymlink() {
        return symlink;
    }

    /** The mode bits, e.g. 0644. */
    public int getPermissions() {
        return permissions;
    }
}
