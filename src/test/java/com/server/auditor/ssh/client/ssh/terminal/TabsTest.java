/*
 * Tests drive the terminal screen's tab strip and each tab's popup menu against a Telnet test
 * server or a local shell. They check both what the tab shows and what SessionManager holds for
 * its session. tabMenu opens the selected tab's menu, finds the popup's list by walking every
 * window the screen has, and taps a row by position. The rows used are 0 duplicate, 1 colour
 * scheme, 2 rename and 3 disconnect. Pro mode is turned on first in both tests, and after a
 * duplicate each test calls onUpdate before touching the tabs again.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.ServerSocket;

/** Tabs of the terminal screen and each tab's menu: rename, duplicate, colour scheme, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Set by the test that uses it, and closed in tearDown when present.
     */
    private ServerSocket telnetServer;

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().disconnectAllSessions();
        if (telnetServer != null) telnetServer.close();
    }

    /**
     * Builds an unsaved Telnet host on the test server's port, told apart only by its alias.
     */
    private Host telnetHost(String alias) {
        TelnetProperties telnet = new TelnetProperties();
        telnet.setPort(telnetServer.getLocalPort());
        return new Host("127.0.0.1", alias, null, telnet, null, null, false);
    }

    /** Opens the selected tab's menu and taps the row. */
    private static void tabMenu(TerminalActivity activity, int row) {
        TabLayout tabs = activity.findViewById(R.id.terminal_tab_layout);
        // The image in the tab's custom view opens the menu.
        tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView().findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = null;
        // The popup lives in its own window, so every root view the window manager holds is
        // searched. The last window containing a list wins.
        for (View root : ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews()) {
            ListView list = findList(root);
            if (list != null) menu = list;
        }
        assertNotNull(menu);
        // The adapter's view for the row is created and clicked, as a tap on the popup would.
        menu.getAdapter().getView(row, null, menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView at or under the view, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reads the title shown in the custom view of the tab at that position.
     */
    private static String title(TerminalActivity activity, int position) {
        return ((android.widget.TextView) ((TabLayout) activity.findViewById(R.id.terminal_tab_layout))
                .getTabAt(position).getCustomView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tabsSwitchRenameDuplicateRecolourAndDisconnect() throws Exception {
        // Clearing the inactive flag puts the app in pro mode before any screen is built.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("key_is_pro_mode_inactive", false).apply();
        SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        telnetServer = TestServers.startTelnet();
        // Both sessions are started from the launcher, but only the intent of the last start is
        // opened.
        TerminalConnectionManager.startTerminalSession(launcher, telnetHost("first"));
        TerminalConnectionManager.startTerminalSession(launcher, telnetHost("second"));
        Intent intent = shadowOf(launcher).getNextStartedActivity(); // the latest: the second
        TerminalActivity activity = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.terminal_tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        // The screen opens on the second session, which is the current one.
        assertEquals("second", SessionManager.getInstance().getActiveConnection(activity.getCurrentSessionId()).getAlias());

        // Switching to tab 0 makes the first session current.
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        int firstId = activity.getCurrentSessionId();
        assertEquals("first", title(activity, 0));

        // Row 2 is rename.
        tabMenu(activity, 2);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = rename.findViewById(R.id.text);
        input.setText("renamed");
        // The new name must reach both the tab title and the connection's alias.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("renamed", title(activity, 0));
        assertEquals("renamed", SessionManager.getInstance().getActiveConnection(firstId).getAlias());

        tabMenu(activity, 1);
        AlertDialog schemes = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = schemes.findViewById(R.id.scheme_grid_view);
        // Position 1 of the scheme grid is Material Light, which must be applied to both the
        // connection and its terminal.
        grid.performItemClick(null, 1, 1);
        assertEquals("Material Light", SessionManager.getInstance().getActiveConnection(firstId).getColorScheme());
        assertEquals("Material Light", SessionManager.getInstance().getTerminalSession(firstId).getTerminal().getColorScheme().getName());
        schemes.dismiss();

        // Row 0 is duplicate, which adds a third session and starts another terminal screen.
        tabMenu(activity, 0);
        assertEquals(3, SessionManager.getInstance().getTerminalSessionIds().size());
        assertEquals(TerminalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The update event is delivered by hand before the tabs are used again.
        activity.onUpdate(new TerminalActivity.UpdateEvent());
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 3 disconnects the renamed first session.
        tabMenu(activity, 3);
        // Three sessions less the disconnected one leave two tabs.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals(null, SessionManager.getInstance().getTerminalSession(firstId));
    }

    @Test
    public void duplicateOfALocalTabStartsAnotherLocalShell() throws Exception {
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("key_is_pro_mode_inactive", false).apply();
        // An unsaved local shell host, opened after pro mode was made active.
        TerminalActivity activity = TerminalTest.connect(new Host("", "Local Terminal", new LocalProperties("/system/bin/sh")));
        // Row 0 duplicates the local tab.
        tabMenu(activity, 0);
        assertEquals(2, SessionManager.getInstance().getTerminalSessionIds().size());
        activity.onUpdate(new TerminalActivity.UpdateEvent());
        TabLayout tabs = activity.findViewById(R.id.terminal_tab_layout);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The echo runs in the second tab's view, which shows the duplicate is a working shell of
        // its own.
        TerminalTest.runEcho(activity.getPage(1).getTerminalView());
    }
}
