package com.server.auditor.ssh.client.snippet.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The Terminals section of the launcher: the open sessions, their actions, close one or all. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    private SshServer sshServer;
    /**
     * Kept so a test can pause and resume the launcher, as returning from the terminal screen
     * would.
     */
    private ActivityController<SshNavigationDrawerActivity> controller;
    private SshNavigationDrawerActivity launcher;

    @Before
    public void setUp() throws Exception {
        sshServer = TestServers.startSsh();
        controller = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        launcher = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Every session is closed before the server is stopped immediately.
        SessionManager.getInstance().disconnectAllSessions();
        sshServer.stop(true);
    }

    private ActiveConnectionsFragment openTerminals() {
        launcher.findViewById(R.id.nav_terminals).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (ActiveConnectionsFragment) screen;
    }

    /**
     * Laid out on every call because after an adapter change, holders for new rows exist only
     * after a new layout pass.
     */
    private static RecyclerView list(ActiveConnectionsFragment screen) {
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /**
     * Each row's header text, in adapter order.
     */
    private static List<String> rows(ActiveConnectionsFragment screen) {
        RecyclerView list = list(screen);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.header_text)).getText().toString());
        }
        return rows;
    }

    private static View row(ActiveConnectionsFragment screen, int position) {
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Builds the host without storing it; a test that needs it saved adds it through the hosts
     * manager.
     */
    private Host unsavedHost(String alias) {
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshServer.getPort());
        ssh.setIdentity(new Identity(TestServers.USER, TestServers.PASSWORD, null, false));
        return new Host("127.0.0.1", alias, ssh, null, null, null, false);
    }

    @Test
    public void listsOpenSessionsOpensOneAndClosesOne() throws Exception {
        // Saved for an id, then loaded back from the database, so the sessions refer to the stored
        // host.
        long id = App.getInstance().getHostsManager().addHost(unsavedHost("test box"));
        Host host = App.getInstance().getHostsDBAdapter().getApplicationModel(id);
        // Two connections to one host give two sessions with the same header.
        launcher.connectToHost(host);
        launcher.connectToHost(host);
        List<ActiveConnection> open = SessionManager.getInstance().getActiveTerminalConnection();
        // Only the second session is awaited, since the test goes on to use it.
        TestServers.waitFor(() -> SessionManager.getInstance().getTerminalSession((int) open.get(1).getId()).isConnected());

        ActiveConnectionsFragment screen = openTerminals();
        assertEquals(List.of("test box", "test box"), rows(screen));

        // Cleared so the next started activity is the one this click starts.
        shadowOf(launcher).clearNextStartedActivities();
        row(screen, 1).findViewById(R.id.clickable_layout).performClick();
        Intent terminal = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), terminal.getComponent().getClassName());
        // The terminal intent carries the clicked session's id.
        assertEquals(open.get(1).getId(), terminal.getIntExtra(TerminalActivity.EXTRA_SESSION_ID, -1));

        // Closing row 0 leaves only the second session, in the manager and in the list.
        row(screen, 0).findViewById(R.id.close_connection_button).performClick();
        assertEquals(List.of((int) open.get(1).getId()), new ArrayList<>(SessionManager.getInstance().getTerminalSessionIds()));
        assertEquals(List.of("test box"), rows(screen));
    }

    @Test
    public void selectionActionsDuplicateAddToHostsAndDelete() {
        launcher.connectToHost(unsavedHost("adhoc"));
        ActiveConnectionsFragment screen = openTerminals();

        // A long press selects the row; a connection without a saved host offers add to hosts.
        row(screen, 0).findViewById(R.id.clickable_layout).performLongClick();
        Menu menu = startedMenu(screen);
        assertTrue(menu.findItem(R.id.add_to_host).isVisible());
        assertTrue(menu.findItem(R.id.close_connection).isVisible());
        screen.onActionItemClicked(modeOf(screen), menu.findItem(R.id.add_to_host));
        assertTrue(App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter().stream()
                .anyMatch(saved -> "adhoc".equals(saved.getAlias()) && "127.0.0.1".equals(saved.getHost())
                        && saved.getSshProperties().getPort() == sshServer.getPort()));

        row(screen, 0).findViewById(R.id.clickable_layout).performLongClick();
        shadowOf(launcher).clearNextStartedActivities();
        // Duplicate opens a second session and starts the terminal screen for it; its id is the
        // second one getTerminalSessionIds returns.
        screen.onActionItemClicked(modeOf(screen), startedMenu(screen).findItem(R.id.duplicate));
        List<Integer> ids = new ArrayList<>(SessionManager.getInstance().getTerminalSessionIds());
        assertEquals(2, ids.size());
        assertEquals((int) ids.get(1), shadowOf(launcher).getNextStartedActivity().getIntExtra(TerminalActivity.EXTRA_SESSION_ID, -1));
        // Back from the terminal screen, the list shows both.
        controller.pause().resume();
        assertEquals(List.of("adhoc", "adhoc"), rows(screen));

        // Two rows selected: only delete is offered, and it closes both sessions.
        row(screen, 0).findViewById(R.id.clickable_layout).performLongClick();
        // While a selection is active, a plain click adds row 1 to it instead of opening it.
        row(screen, 1).findViewById(R.id.clickable_layout).performClick();
        menu = startedMenu(screen);
        assertFalse(menu.findItem(R.id.duplicate).isVisible());
        screen.onActionItemClicked(modeOf(screen), menu.findItem(R.id.delete));
        assertTrue(SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        // Deleting both rows leaves no sessions, and the empty view is shown.
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.empty_view_container).getVisibility());
    }

    @Test
    public void closeAllAndTheViewModeIsKept() {
        launcher.connectToHost(unsavedHost("one"));
        launcher.connectToHost(unsavedHost("two"));
        ActiveConnectionsFragment screen = openTerminals();
        assertEquals(List.of("one", "two"), rows(screen));

        // change_view switches the view mode, then close all ends every session and empties the
        // list.
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.change_view));
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.close_all_connections));
        assertTrue(SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        assertEquals(List.of(), rows(screen));

        // After moving to Hosts, LastViewMode reads 1, so the switch from change_view is kept in
        // preferences.
        launcher.findViewById(R.id.nav_hosts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TermiusStorage.getInstance().getPreferences().getInt("LastViewMode", 0));
    }

    private static ActionMode modeOf(ActiveConnectionsFragment screen) {
        return screen.actionModeHelper.getActionMode();
    }

    /**
     * Invalidating makes the mode prepare its menu again, so the visibility read next matches the
     * current selection.
     */
    private static Menu startedMenu(ActiveConnectionsFragment screen) {
        ActionMode mode = modeOf(screen);
        mode.invalidate();
        return mode.getMenu();
    }
}
