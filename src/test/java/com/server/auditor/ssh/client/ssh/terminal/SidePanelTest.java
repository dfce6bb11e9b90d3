/*
 * Each test connects the terminal screen to a local SSH test server, opens the side drawer on a
 * panel from the screen's menu, taps something in it, and waits for the effect in the shown
 * session. connect sets sshServer, activity and view, which openPanel, tapRow and the assertions
 * then use, so it (or the same steps written out) must run first. A panel's pages are child
 * fragments, found by type, and list rows are tapped through TestServers.row. Shell commands are
 * typed with an empty quote pair inside a word, so the typed line differs from the output and a
 * screen match only succeeds on the output.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.settings.SettingsHostFragment;
import com.server.auditor.ssh.client.settings.SettingsPreferenceFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpTerminalFragment;
import com.server.auditor.ssh.client.ssh.terminal.history.CommandHistoryFragment;
import com.server.auditor.ssh.client.ssh.terminal.history.CommandsPanelFragment;
import com.server.auditor.ssh.client.ssh.terminal.history.SnippetsFragment;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanelController.PanelType;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import android.app.Activity;
import android.widget.ListView;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terminal's side drawer: snippets and command history written into the shown session. */
@RunWith(RobolectricTestRunner.class)
public class SidePanelTest {

    /**
     * Set by connect or by a test itself, and null until then.
     */
    private SshServer sshServer;
    private TerminalActivity activity;
    private TerminalView view;

    @After
    public void tearDown() throws Exception {
        // Sessions are closed first, so the client is gone before its server stops.
        SessionManager.getInstance().disconnectAllSessions();
        // The null check covers a test that fails before its server started.
        if (sshServer != null) sshServer.stop(true);
    }

    private void connect() throws Exception {
        sshServer = TestServers.startSsh();
        // Saves a password host for the server and opens it, keeping the terminal screen and its
        // view.
        activity = TerminalTest.connect(TerminalTest.saveSshHost(sshServer.getPort(), TestServers.PASSWORD));
        view = TerminalTest.view(activity);
        waitFor(() -> view.getSession().isConnected());
    }

    /** Picks the panel from the screen's menu, which opens the drawer on it. */
    private Fragment openPanel(PanelType type) {
        // The panel's enum ordinal is used as the menu item id.
        shadowOf(activity).clickMenuItem(type.ordinal());
        // Runs pending main-thread work so the drawer opens and the panel fragment is committed
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer().isDrawerOpen(GravityCompat.END));
        // The panel is the fragment now in the drawer's content frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.terminal_drawer_layout);
    }

    /**
     * Returns the first child fragment of the panel that is of the given type, and fails the test
     * if none is.
     */
    private static <T> T page(CommandsPanelFragment panel, Class<T> type) {
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) return type.cast(page);
        }
        throw new AssertionError("no page " + type);
    }

    /** Taps the row at the position once the list shows it (its items load in the background). */
    private static void tapRow(Fragment page, int listId, int position, int clickableId) {
        View row = TestServers.row((RecyclerView) page.getView().findViewById(listId), position);
        (clickableId != 0 ? row.findViewById(clickableId) : row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedSnippetRunsInTheSessionAndClosesTheDrawer() throws Exception {
        // The empty quote pair means nothing to the shell, so the output reads hello-from-panel
        // while the typed text does not contain it.
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel("greet", "echo hello-from-''panel"));
        connect();
        CommandsPanelFragment panel = (CommandsPanelFragment) openPanel(PanelType.Snippets);
        SnippetsFragment snippets = page(panel, SnippetsFragment.class);
        tapRow(snippets, R.id.recycler_view, 0, R.id.clickable_layout);
        waitFor(() -> TerminalTest.shows(view, "hello-from-panel"));
        // Running a snippet also closes the drawer.
        assertFalse(drawer().isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void withTheExecuteSwitchOffASnippetIsTypedWithoutEnter() throws Exception {
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel("greet", "echo typed-''only"));
        connect();
        CommandsPanelFragment panel = (CommandsPanelFragment) openPanel(PanelType.Snippets);
        ((SwitchCompat) panel.getView().findViewById(R.id.execution_switcher)).setChecked(false);
        tapRow(page(panel, SnippetsFragment.class), R.id.recycler_view, 0, R.id.clickable_layout);
        int sessionId = activity.getCurrentSessionId();
        // Nothing has run yet, so the connection's command history is still empty. The Enter typed
        // next is what runs the snippet.
        assertTrue(SessionManager.getInstance().getActiveConnection(sessionId).getHistoryCommands().isEmpty());
        TerminalTest.type(view, "\r");
        // The output can only appear after that Enter.
        waitFor(() -> TerminalTest.shows(view, "typed-only"));
    }

    /** Turns history parsing on in the launcher's Settings (a pro row: pro mode is set here). */
    private static void turnHistoryParsingOn() {
        // History parsing is a pro setting, so pro mode is made active before Settings is opened.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("key_is_pro_mode_inactive", false).apply();
        SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // Opens Settings from the launcher's navigation and lets the fragment commit.
        launcher.findViewById(R.id.nav_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The host fragment's first child is the preference screen. Clicking the history parsing
        // row there turns it on.
        SettingsHostFragment settings = (SettingsHostFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((SettingsPreferenceFragment) settings.getChildFragmentManager().getFragments().get(0))
                .findPreference(launcher.getString(R.string.settings_key_parse_history)).performClick();
    }

    @Test
    public void pastCommandIsSentAgainFromTheHistoryPage() throws Exception {
        connect();
        // Kept only while the settings' history parsing is on.
        TerminalTest.type(view, "echo not-''kept\r");
        waitFor(() -> TerminalTest.shows(view, "not-kept"));
        assertTrue(SessionManager.getInstance().getActiveConnection(activity.getCurrentSessionId()).getHistoryCommands().isEmpty());
        turnHistoryParsingOn();
        // Typed after parsing is on, so this command becomes row 0 of the history page.
        TerminalTest.type(view, "echo again-''and-again\r");
        waitFor(() -> TerminalTest.shows(view, "again-and-again"));
        CommandsPanelFragment panel = (CommandsPanelFragment) openPanel(PanelType.Snippets);
        CommandHistoryFragment history = page(panel, CommandHistoryFragment.class);
        // A clickableId of 0 taps the whole history row, which sends the command again.
        tapRow(history, R.id.listView, 0, 0);
        // Splitting on the phrase gives one more part per occurrence. One run's output gives 2
        // parts and the resent run's output makes 3, so more than 2 means the command ran again.
        waitFor(() -> view.getText().toString().split("again-and-again").length > 2);
    }

    /**
     * Reads a private field by reflection. The class that declares the field must be given, since
     * getDeclaredField does not search superclasses.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theSftpPanelPutsAFilesPathIntoTheSession() throws Exception {
        // A temporary directory served as the SFTP root, holding a single one-byte file.
        java.nio.file.Path root = java.nio.file.Files.createTempDirectory("panel-root");
        java.nio.file.Files.write(root.resolve("notes.txt"), new byte[]{1});
        // The server is started on that root, so connect() cannot be used here and its steps are
        // written out.
        sshServer = TestServers.startSsh(root);
        activity = TerminalTest.connect(TerminalTest.saveSshHost(sshServer.getPort(), TestServers.PASSWORD));
        view = TerminalTest.view(activity);
        waitFor(() -> view.getSession().isConnected());
        SftpTerminalFragment panel = (SftpTerminalFragment) openPanel(PanelType.Sftp);
        // The file pane is held in a private field declared on SftpFragment.
        SftpFileSystemFragment pane = (SftpFileSystemFragment) field(panel, SftpFragment.class, "primaryFragment");
        // The pane needs its SFTP session before the host picker below is used.
        waitFor(() -> pane.getSftpSession() != null);

        // the pane's host picker: the saved host
        pane.getView().findViewById(R.id.host_picker_root).performClick();
        // Tapping the picker started an activity for a result. The test builds that activity from
        // the same intent, picks the first listed host and hands its result back to the terminal
        // screen.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(SftpHostPickerActivity.class, request.intent).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.sftp_host_list)).performItemClick(0);
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        RecyclerView files = pane.getView().findViewById(R.id.sftp_recyclerView);
        // Waits until the listing holds exactly the one file of the root.
        waitFor(() -> files.getAdapter().getItemCount() == 1 && "notes.txt".equals(
                ((com.server.auditor.ssh.client.sftp.adapters.SftpFileAdapter) files.getAdapter()).getItem(0).getFileName()));

        // A long press selects the row and starts the pane's action mode.
        TestServers.row(files, 0).performLongClick();
        // The action item is invoked directly, with the pane's current action mode and a menu item
        // carrying the put-path id.
        pane.onActionItemClicked((androidx.appcompat.view.ActionMode) field(pane, SftpFileSystemFragment.class, "actionMode"),
                new RoboMenuItem(R.id.put_path));
        // The path is relative to the server's root, so the file shows as /notes.txt.
        waitFor(() -> TerminalTest.shows(view, "/notes.txt"));
    }

    @Test
    public void quickConnectAndSftpPanelsArePickedFromTheMenu() throws Exception {
        connect();
        // Picking a second panel from the menu replaces the first in the drawer's content frame.
        assertTrue(openPanel(PanelType.QC) instanceof QuickConnectFragment);
        assertTrue(openPanel(PanelType.Sftp) instanceof SftpTerminalFragment);
    }
}
