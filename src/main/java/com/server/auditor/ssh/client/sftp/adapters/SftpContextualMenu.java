/*
 * Keeps the directory a pane is in and turns the header's menu button into a popup whose two items
 * call the path-action listener. The constructor binds the path label and the button, and each tap
 * on the button builds a new popup. setPath and both updatePath overloads store the full path in
 * currentPath, which the new-folder item hands on. Only the label may be shortened to a "~" form
 * when the path lies inside the home directory.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.transfer.dialogs.ActionDialogs;
import com.server.auditor.ssh.client.navigation.groups.picker.ActionModeHelper;
import com.server.auditor.ssh.client.sftp.transfer.AbstractSftpFileManager;
import com.server.auditor.ssh.client.sftp.transfer.SftpPathActionListener;

import lib.terminal.core.files.browser.sort.SortMode;

/**
 * A pane's path header: shows the directory the pane is in, and its menu button offers a new
 * folder and showing or hiding hidden files.
 */
public class SftpContextualMenu {

    private final FragmentActivity activity;
    private final ViewGroup header;
    private final ActionModeHelper actionModeHelper;
    private final SftpPathActionListener listener;
    private AbstractSftpFileManager session;
    private SftpFileAdapter adapter;
    private final TextView pathView;
    private PopupMenu popup;
    /**
     * Always the full path, even while the label shows the "~" form.
     */
    private String currentPath = "";

    public SftpContextualMenu(FragmentActivity activity, ViewGroup header, ActionModeHelper actionModeHelper,
                              SftpPathActionListener listener, AbstractSftpFileManager session) {
        this.activity = activity;
        this.header = header;
        this.actionModeHelper = actionModeHelper;
        this.listener = listener;
        this.session = session;
        pathView = header.findViewById(R.id.sftp_current_path);
        header.findViewById(R.id.buttonActionMenuHeader).setOnClickListener(v -> showMenu());
    }

    private void showMenu() {
        // Dismisses a popup still open from an earlier tap, so only one is shown at a time.
        hide();
        popup = new PopupMenu(activity, header.findViewById(R.id.buttonActionMenuHeader));
        Menu menu = popup.getMenu();
        // Orders 0 and 1 keep the new-folder item above the settings item.
        menu.add(Menu.NONE, R.id.sftp_new_folder, 0, R.string.sftp_new_folder);
        menu.add(Menu.NONE, R.id.sftp_settings, 1, R.string.sftp_settings);
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.sftp_new_folder) {
                // Passes the full path, not the shortened label, as the folder's parent.
                listener.onPathAction(currentPath);
            } else if (item.getItemId() == R.id.sftp_settings) {
                // a changed hidden-files setting lists the pane again
                new ActionDialogs().showSettingsDialog(activity, (dialog, which) -> listener.onSortChanged(
                        TermiusStorage.getInstance().getPreferences().getBoolean("show_hidden_settings", true)
                                ? SortMode.Abc_show : SortMode.Abc_hide));
            } else {
                // False leaves any other item unhandled by this listener.
                return false;
            }
            return true;
        });
        popup.show();
    }

    public void setAdapter(SftpFileAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSession(AbstractSftpFileManager session) {
        this.session = session;
    }

    public void hide() {
        if (popup != null) {
            popup.dismiss();
            // Clearing the field makes a second hide, or the hide at the start of showMenu, do
            // nothing.
            popup = null;
        }
    }

    public void setPath(String path) {
        currentPath = path;
        pathView.setText(path);
    }

    public void updatePath(String path) {
        // With no home directory given, the path is shown in full.
        setPath(path);
    }

    /** The home directory is shown as "~". */
    public void updatePath(String path, String homePath) {
        // The boundary check keeps a sibling such as "/home/user2" from matching home "/home/u":
        // with "/home/u/docs" the char at index 7 is '/', so "~/docs" is shown, while
        // "/home/user2" has 's' there and stays in full. A path equal to home shows "~". A home of
        // "/" is skipped, since every path would match it.
        if (homePath != null && !"/".equals(homePath) && path.startsWith(homePath)
                && (path.length() == homePath.length() || homePath.endsWith("/")
                || path.charAt(homePath.length()) == '/')) {
            // Only the label is shortened; currentPath keeps the full path.
            currentPath = path;
            pathView.setText("~" + path.substring(homePath.length()));
        } else {
            setPath(path);
        }
    }
}
