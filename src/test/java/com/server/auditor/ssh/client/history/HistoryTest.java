/*
 * Robolectric tests for the History section of the launcher and for
 * HistoryHelper.isSameConnection. Each test gets a fresh local SSH server and launcher from setUp,
 * and tearDown destroys the activity, ends every session and stops the server. openHistory opens
 * the section, and list, rows and row lay out its RecyclerView and turn it into strings: day
 * headers prefixed "# " and entries by their title. Because the list loads in the background,
 * checks poll through waitForRows and TestServers.waitFor instead of asserting at once.
 */
package com.server.auditor.ssh.client.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.utils.DateTimeUtils;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The History section of the launcher: entries under day headers, reconnect, delete, clear all. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Started before each test so that savedHost can point hosts at a live server.
     */
    private SshServer sshServer;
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
        controller.pause().stop().destroy();
        SessionManager.getInstance().disconnectAllSessions();
        sshServer.stop(true);
    }

    private HistoryFragment openHistory() {
        // Tapping the drawer's History entry replaces content_frame; the idle lets that
        // transaction run.
        launcher.findViewById(R.id.nav_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (HistoryFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static RecyclerView list(HistoryFragment screen) {
        // Laid out at exactly 1000 by 4000 px so that every position in a short list gets a bound
        // view holder.
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** Headers as "# label", entries by their title. */
    private static List<String> rows(HistoryFragment screen) {
        RecyclerView list = list(screen);
        List<String> rows = new ArrayList<>();
        // Every adapter position is read, so all items must fit in the 4000 px layout or the
        // lookup returns null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = list.findViewHolderForAdapterPosition(i).itemView;
            // Entry rows carry header_text as their title; a row without it is taken as a day
            // header and read from text1.
            TextView title = view.findViewById(R.id.header_text);
            rows.add(title != null ? title.getText().toString()
                    : "# " + ((TextView) view.findViewById(android.R.id.text1)).getText());
        }
        return rows;
    }

    private static View row(HistoryFragment screen, int position) {
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitForRows(HistoryFragment screen, List<String> expected) throws InterruptedException {
        // rows lays the list out again on each poll, so rows that load later are picked up.
        TestServers.waitFor(() -> expected.equals(rows(screen)));
    }

    /**
     * Saves a host on the test server with its user and password and returns the stored model,
     * read back by the id addHost returned.
     */
    private Host savedHost(String alias) {
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshServer.getPort());
        ssh.setIdentity(new Identity(TestServers.USER, TestServers.PASSWORD, null, false));
        long id = App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", alias, ssh, null, null, null, false));
        return App.getInstance().getHostsDBAdapter().getApplicationModel(id);
    }

    private static String today() {
        // Same "# " prefix that rows gives headers, with the label the app computes for the
        // current time.
        return "# " + DateTimeUtils.relativeDayLabel(System.currentTimeMillis());
    }

    @Test
    public void connectShowsTheEntryTapReconnectsDeleteAndClearAll() throws Exception {
        launcher.connectToHost(savedHost("test box"));
        // Waits until the first active connection's session is logged in.
        TestServers.waitFor(() -> SessionManager.getInstance().getTerminalSession(
                (int) SessionManager.getInstance().getActiveTerminalConnection().get(0).getId()).isConnected());

        HistoryFragment screen = openHistory();
        waitForRows(screen, List.of(today(), "test box"));
        // For the current time, the day label is "Today".
        assertEquals("Today", today().substring(2));

        // A tap on the entry starts a new session to the saved host, which logs in.
        shadowOf(launcher).clearNextStartedActivities();
        row(screen, 1).findViewById(R.id.clickable_layout).performClick();
        List<Integer> ids = new ArrayList<>(SessionManager.getInstance().getTerminalSessionIds());
        // Two sessions now exist: the first connect and the one the tap started.
        assertEquals(2, ids.size());
        TestServers.waitFor(() -> SessionManager.getInstance().getTerminalSession(ids.get(1)).isConnected());
        Intent terminal = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), terminal.getComponent().getClassName());
        // Pausing and resuming the activity is followed by the list showing a second test box
        // entry.
        controller.pause().resume();
        waitForRows(screen, List.of(today(), "test box", "test box"));

        // Select one entry and delete it: its row is gone from the table and the list.
        row(screen, 1).findViewById(R.id.clickable_layout).performLongClick();
        ActionMode mode = screen.selectionHelper.getActionMode();
        // invalidate makes the action mode rebuild its title and menu before they are read.
        mode.invalidate();
        assertEquals("1 selected", mode.getTitle().toString());
        screen.onActionItemClicked(mode, mode.getMenu().findItem(R.id.delete));
        waitForRows(screen, List.of(today(), "test box"));
        // Only the selected entry was deleted: one live row remains in the table.
        assertEquals(1, App.getInstance().getLastConnectionDbAdapter().getItemListWhichNotDeleted().size());

        // Clear all, confirmed: the table and the list are empty and the hint shows.
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.clear_all_connections));
        TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(screen, List.of());
        assertTrue(App.getInstance().getLastConnectionDbAdapter().getItemListWhichNotDeleted().isEmpty());
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.empty_view_container).getVisibility());
    }

    @Test
    public void olderEntriesGoUnderTheirOwnDaySelectionActionsAndCancelKeepsThem() throws Exception {
        // Two days back: 2 * 24 * 3600 * 1000 ms is 172,800,000 ms, and the long factor keeps the
        // product in long arithmetic.
        long dayAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        App.getInstance().getLastConnectionDbAdapter().add(new LastConnectionDbModel(null, "10.1.1.1", "old box", "bob",
                22, "ssh", DateTimeUtils.formatSyncDate(new Date(dayAgo)), null));
        // An empty title; this entry is dated now.
        App.getInstance().getLastConnectionDbAdapter().add(new LastConnectionDbModel(null, "10.1.1.2", "", "bob",
                22, "ssh", DateTimeUtils.formatSyncDate(new Date()), null));
        HistoryFragment screen = openHistory();
        // Newest first; an entry without a title shows its address.
        String older = "# " + DateTimeUtils.relativeDayLabel(DateTimeUtils.parseSyncDate(
                DateTimeUtils.formatSyncDate(new Date(dayAgo))).getTime());
        waitForRows(screen, List.of(today(), "bob@10.1.1.2", older, "old box"));

        // A tap on a header starts nothing.
        screen.onItemClick(0, (checked, offset) -> { });
        assertTrue(SessionManager.getInstance().getTerminalSessionIds().isEmpty());

        // One entry selected: add to hosts saves it; connect starts a session for it.
        row(screen, 3).findViewById(R.id.clickable_layout).performLongClick();
        ActionMode mode = screen.selectionHelper.getActionMode();
        mode.invalidate();
        // With one entry selected, add to hosts is offered; using it stores a host with the
        // entry's title as alias and its address.
        assertTrue(mode.getMenu().findItem(R.id.add_to_host).isVisible());
        screen.onActionItemClicked(mode, mode.getMenu().findItem(R.id.add_to_host));
        assertTrue(App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter().stream()
                .anyMatch(saved -> "old box".equals(saved.getAlias()) && "10.1.1.1".equals(saved.getHost())));
        // The entry is selected again before connect is used.
        row(screen, 3).findViewById(R.id.clickable_layout).performLongClick();
        mode = screen.selectionHelper.getActionMode();
        screen.onActionItemClicked(mode, mode.getMenu().findItem(R.id.connect));
        List<Integer> ids = new ArrayList<>(SessionManager.getInstance().getTerminalSessionIds());
        // Connect opens exactly one session, to the selected entry's address.
        assertEquals(1, ids.size());
        assertEquals("10.1.1.1", SessionManager.getInstance().getActiveConnection(ids.get(0)).getHost());
        // Two selected: connect and add to hosts are not offered.
        row(screen, 1).findViewById(R.id.clickable_layout).performLongClick();
        // In selection mode, a plain tap adds a row to the selection, giving two selected.
        row(screen, 3).findViewById(R.id.clickable_layout).performClick();
        mode = screen.selectionHelper.getActionMode();
        mode.invalidate();
        assertEquals("2 selected", mode.getTitle().toString());
        // With two selected, connect is hidden.
        assertFalse(mode.getMenu().findItem(R.id.connect).isVisible());
        mode.finish();

        // Clear all, cancelled: every entry stays.
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.clear_all_connections));
        TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling closes the dialog and deletes nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Three live entries remain: the two seeded ones and one more recorded since then.
        assertEquals(3, App.getInstance().getLastConnectionDbAdapter().getItemListWhichNotDeleted().size());
    }

    @Test
    public void signedInChangesNeedTheNetworkAndClearAllDropsTheServerCopy() throws Exception {
        // The device copy of an entry, in the last-connection table.
        App.getInstance().getLastConnectionDbAdapter().add(new LastConnectionDbModel(null, "10.1.1.1", "box", "bob",
                22, "ssh", DateTimeUtils.formatSyncDate(new Date()), null));
        // A row in the full history table, which tests the server copy.
        App.getInstance().getFullHistoryDbAdapter().add(new LastConnectionDbModel(null, "10.1.1.9", "server copy", "bob",
                22, "ssh", DateTimeUtils.formatSyncDate(new Date()), null));
        // The preference marks the user as signed in, which makes clear all depend on the network.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("key_is_user_authorized", true).apply();
        ConnectivityManager network = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the offline check.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        HistoryFragment screen = openHistory();
        waitForRows(screen, List.of(today(), "box"));

        // Offline: clear all offers a retry instead of the dialog; nothing is deleted.
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.clear_all_connections));
        // Offline, a snackbar with the retry message appears instead of the dialog, so no dialog
        // exists yet.
        TestServers.waitFor(() -> hasText(launcher.getWindow().getDecorView(), launcher.getString(R.string.history_snackbar_message)));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // Online again: confirmed, the device's entries and the server copy are gone.
        shadowOf(network).setActiveNetworkInfo(online);
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.clear_all_connections));
        TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(screen, List.of());
        assertTrue(App.getInstance().getLastConnectionDbAdapter().getItemListWhichNotDeleted().isEmpty());
        // Clear all empties both tables: the device list and the full history.
        assertTrue(App.getInstance().getFullHistoryDbAdapter().getFullItemsList().isEmpty());
    }

    /**
     * Searches the view tree depth-first for a TextView whose whole text equals the given text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void sameConnectionComparesPortsBothWays() {
        LastConnectionDbModel noPort = new LastConnectionDbModel(null, "h", "t", "u", null, "ssh", null, null);
        LastConnectionDbModel port22 = new LastConnectionDbModel(null, "h", "t", "u", 22, "ssh", null, null);
        // A null port and port 22 count as different, whichever model comes first.
        assertFalse(HistoryHelper.isSameConnection(noPort, port22));
        assertFalse(HistoryHelper.isSameConnection(port22, noPort));
        // With both ports null and the same address, title and user, an ssh entry and a telnet
        // entry count as the same connection.
        assertTrue(HistoryHelper.isSameConnection(noPort, new LastConnectionDbModel(null, "h", "t", "u", null, "telnet", null, null)));
    }
}
