// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.files.browser.sort;

import lib.terminal.core.files.browser.model.RemoteFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How a listing is ordered: by name, ignoring case, directories first. Abc_hide also leaves out
 * hidden entries (names starting with a dot); the parent entry ".." always stays first.
 */
public enum SortMode {
    Abc_show, Abc_hide;

    public List<RemoteFile> apply(List<RemoteFile> files) {
        List<RemoteFile> sorted = new ArrayList<>();
        RemoteFile parent = null;
        for (RemoteFile file : files) {
            if ("..".equals(file.getFileName())) {
                parent = file;
            } else if (this == Abc_show || !file.getFileName().startsWith(".")) {
                sorted.add(file);
            }
        }
        Collections.sort(sorted, (a, b) -> {
            boolean aDir = a.isDirectory() || a.isSymlink();
            boolean bDir = b.isDirectory() || b.isSymlink();
            if (aDir != bDir) {
                return aDir ? -1 : 1;
            }
            return a.getFileName().compareToIgnoreCase(b.getFileName());
        });
        if (parent != null) {
            sorted.add(0, parent);
        }
        return sorted;
    }
}
