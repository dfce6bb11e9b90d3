/*
 * Shows the two-pane SFTP browser as a side panel inside the terminal screen, with the panes kept
 * in tabs. While started, it listens on the event bus, keeps the activity's tab layout visible and
 * announces itself with SftpScreenShownEvent. openSftpInTerminal turns a command from one pane
 * into a new terminal session that runs it as a startup snippet. That session is flagged as an
 * SFTP edit and titled by buildSftpTitle.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;
import com.server.auditor.ssh.client.utils.EventBus;

import org.greenrobot.eventbus.Subscribe;

public class SftpTerminalFragment extends SftpFragment implements SidePanel {
    private String buildSftpTitle(String command) {
        // Sftp command is get "/path/to" or get "path/to/", we need to transform it to
        // get "to"
        String titleCommand = command.replace("; exit", "");
        // The command needs at least one space, or index 1 fails; only the second word is kept, so
        // a path containing spaces is cut at the first space.
        String[] command_split = titleCommand.split(" ");
        String getCommand = command_split[0];
        String path = command_split[1];
        // Example: "get /home/user/file.txt; exit" becomes "get /home/user/file.txt", then the
        // path splits to its last part, giving "get file.txt". String.split drops trailing empty
        // parts, so "path/to/" yields "to".
        String[] path_split = path.split("/");
        path = path_split[path_split.length - 1];
        return getCommand + " " + path;
    }

    @Override
    public void onPanelShown() {}

    @Override
    public boolean onKeyDown(int direction) {
        // The result says whether the pager can still scroll in the given direction; with no pager
        // it is false.
        boolean all = false;
        if (viewPager != null)
            return viewPager.canScrollHorizontally(direction);
        return all;
    }

    @Override
    public void onPanelHidden() {
        // Both panes clear their selection when the panel hides; this expects both panes to exist
        // by then.
        primaryFragment.resetSelection();
        secondaryFragment.resetSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag starts false each time the fragment is created and is set only by
        // openSftpInTerminal.
        startedTerminal = false;

        setHasOptionsMenu(true);
    }

    @Override
    protected boolean shouldKeepTabs() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop(); both calls must stay paired.
        EventBus.getInstance().register(this);

        // The tab layout is looked up in the activity's view tree, not this fragment's, and shown
        // each start.
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);

        EventBus.getInstance().post(new TerminalActivity.SftpScreenShownEvent());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onPermissionResult(PermissionResultEvent event) {
        // Permission results reach this fragment through the event bus and are passed on to
        // onRequestPermissionsResult.
        onRequestPermissionsResult(event.getRequestCode(), event.getPermissions(), event.getGrantResults());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The superclass fills the menu first; here the close-all item is only hidden, and it must
        // exist in that menu.
        MenuItem menuItem = menu.findItem(R.id.close_all_sftp);
        menuItem.setVisible(false);
    }

    @Override
    public void openSftpInTerminal(String command, int clickedTab) {
        // Any value other than 0 or 1 leaves selectedTab as it was.
        switch (clickedTab) {
            case 0:
                selectedTab = primaryTab;
                break;
            case 1:
                selectedTab = secondaryTab;
                break;
        }
        Connection latestConnection = selectedTab.getConnection();
        ActiveConnection updatedConnection = null;
        // Picks the first active terminal connection whose host id equals the tab connection's id;
        // entries with no host id are skipped.
        for (ActiveConnection connection : SessionManager.getInstance().getActiveTerminalConnection()) {
            if (connection.getHostId() != null && connection.getHostId().equals(latestConnection.getId())) {
                updatedConnection = connection;
                break;
            }
        }
        if (updatedConnection != null) {
            latestConnection = updatedConnection.cloneConnection();
        } else {
            // With no active match, the tab's own connection is cloned instead.
            latestConnection = latestConnection.cloneConnection();
        }
        // The snippet is built with id -1L and carries the raw command, not the shortened title.
        SnippetItem startupSnippet = new SnippetItem(command, -1L);
        // The snippet is attached only when SSH properties exist, but the title and both edit
        // flags are set either way.
        if (latestConnection.getSshProperties() != null) {
            latestConnection.getSshProperties().setStartupSnippet(startupSnippet);
        }
        latestConnection.setSftpCommand(buildSftpTitle(command));
        latestConnection.setSftpEdit(true);
        latestConnection.setQuickSftpEdit(true);
        // This is set before the session starts; onCreate() resets it to false.
        startedTerminal = true;
        TerminalConnectionManager.startTerminalSession(getActivity(), latestConnection);
    }
}
