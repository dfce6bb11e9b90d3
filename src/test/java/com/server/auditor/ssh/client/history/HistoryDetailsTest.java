/*
 * Robolectric tests for the details screen of one history entry. openDetails stores an entry dated
 * now, starts the launcher, opens History and taps the entry's info button; it keeps the activity
 * controller and the launcher in fields so that tearDown can destroy the activity, end every
 * session and close any telnet socket. The tests read fields through the text and shown helpers
 * and trigger reconnect through the toolbar. They cover a working telnet server, an SSH server
 * that needs the user and password typed in the terminal, and a port where nothing listens.
 */
package com.server.auditor.ssh.client.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalTest;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.utils.DateTimeUtils;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.Date;

/** History -> an entry's info button -> its details; reconnect from there. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDetailsTest {

    /**
     * Set only by the telnet test; tearDown closes it when it is not null.
     */
    private ServerSocket telnetServer;
    /**
     * Null when a test fails before openDetails, which is why tearDown checks it.
     */
    private ActivityController<SshNavigationDrawerActivity> controller;
    private SshNavigationDrawerActivity launcher;

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        SessionManager.getInstance().disconnectAllSessions();
        if (telnetServer != null) telnetServer.close();
    }

    /** Starts the launcher with one history entry, opens History and the entry's details. */
    private Fragment openDetails(String type, String user, int port) {
        // The entry is dated now, so its day label is "Today".
        App.getInstance().getLastConnectionDbAdapter().add(new LastConnectionDbModel(null, "127.0.0.1", null,
                user, port, type, DateTimeUtils.formatSyncDate(new Date()), null));
        controller = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        launcher = controller.get();
        launcher.findViewById(R.id.nav_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list loads in the background: wait for the entry's row.
        TestServers.row((RecyclerView) launcher.findViewById(R.id.recycler_view), 1)
                .findViewById(R.id.history_info_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever fragment now fills content_frame; the tests check its type themselves.
        return launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(Fragment screen, int id) {
        // requireView throws if the fragment has no view.
        return ((TextView) screen.requireView().findViewById(id)).getText().toString();
    }

    private static boolean shown(Fragment screen, int id) {
        return screen.requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks the reconnect item's action view in the toolbar, not the menu item itself.
     */
    private void reconnect() {
        Toolbar toolbar = (Toolbar) launcher.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.reconnect).getActionView().performClick();
    }

    @Test
    public void detailsShowTheEntryAndReconnectOpensASession() throws Exception {
        telnetServer = TestServers.startTelnet();
        Fragment details = openDetails("telnet", "bob", telnetServer.getLocalPort());
        assertTrue(details instanceof HistoryDetailsFragment);
        assertEquals("127.0.0.1", text(details, R.id.host_address_value));
        assertEquals("telnet", text(details, R.id.protocol_name_value));
        assertEquals(String.valueOf(telnetServer.getLocalPort()), text(details, R.id.port_value));
        assertEquals("bob", text(details, R.id.username_value));
        assertEquals("Today", text(details, R.id.relative_date_value));
        assertTrue(shown(details, R.id.connection_time_layout));
        // Before any reconnect, the status reads "unknown", and the error and password rows are
        // hidden.
        assertEquals("unknown", text(details, R.id.status_value));
        assertTrue(!shown(details, R.id.error_message_layout) && !shown(details, R.id.password_layout));

        // Reconnect starts a session to the entry; once it is connected the screen closes.
        reconnect();
        // Success is seen when content_frame holds the History list again, meaning the details
        // screen has closed.
        TestServers.waitFor(() -> launcher.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof HistoryFragment);
        // The first session id is read, and that session must be connected.
        int id = SessionManager.getInstance().getTerminalSessionIds().iterator().next();
        assertTrue(SessionManager.getInstance().getTerminalSession(id).isConnected());
    }

    @Test
    public void reconnectWithoutUserOrPasswordAsksForThemInTheTerminal() throws Exception {
        // A server that takes passwords only (no keyboard-interactive): the terminal's own prompt.
        SshServer server = TestServers.newSsh(null);
        // Removing the keyboard-interactive authenticator leaves password login only, before the
        // server starts.
        server.setKeyboardInteractiveAuthenticator(null);
        server.start();
        try {
            openDetails("ssh", null, server.getPort());
            reconnect();
            shadowOf(Looper.getMainLooper()).idle();
            // The terminal activity is built from the intent the launcher started on reconnect.
            TerminalView view = TerminalTest.view(Robolectric.buildActivity(TerminalActivity.class,
                    shadowOf(launcher).getNextStartedActivity()).setup().get());
            TestServers.waitFor(() -> TerminalTest.shows(view, "login as: "));
            TerminalTest.type(view, TestServers.USER + "\r");
            TestServers.waitFor(() -> TerminalTest.shows(view, TestServers.USER + "@127.0.0.1's password: "));
            TerminalTest.type(view, TestServers.PASSWORD + "\r");
            TerminalTest.runEcho(view);
        } finally {
            server.stop(true);
        }
    }

    @Test
    public void failedReconnectShowsItsError() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the system; closing the socket leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        Fragment details = openDetails("ssh", "bob", closedPort);
        reconnect();
        // The status changes to "failed" and a non-empty error message is shown.
        TestServers.waitFor(() -> "failed".equals(text(details, R.id.status_value)));
        assertTrue(shown(details, R.id.error_message_layout));
        assertTrue(text(details, R.id.error_message_value).length() > 0);
        // Unlike a successful reconnect, a failure leaves the details screen in place.
        assertTrue(details.isAdded());
    }
}
