/*
 * Drives the Known hosts section end to end against two local SSH servers. Each test host is saved
 * through the hosts manager and reloaded from the database, then connected so its server key is
 * recorded. The test opens the section from the drawer, reads row titles from the laid-out
 * RecyclerView, filters them through the search view, opens a detail screen showing the key and
 * the saved hosts, returns, and finally clicks a saved host to start a terminal. Sessions must be
 * disconnected before the servers stop, which tearDown does in that order.
 */
package com.server.auditor.ssh.client.knownhosts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The Known hosts section: the keys met by SSH sessions are listed, searched and shown. */
@RunWith(RobolectricTestRunner.class)
public class KnownHostsTest {

    private SshServer first;
    private SshServer second;
    private SshNavigationDrawerActivity launcher;

    @Before
    public void setUp() throws Exception {
        // Two servers give two distinct ports on the same address, which is what the list and the
        // search tell apart.
        first = TestServers.startSsh();
        second = TestServers.startSsh();
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Sessions are closed first so no connection is still talking to a server while it stops.
        SessionManager.getInstance().disconnectAllSessions();
        first.stop(true);
        second.stop(true);
    }

    /**
     * Adds the host, then reads it back by its new id, so the test works with the stored model and
     * its database id.
     */
    private Host savedHost(String alias, SshServer server) {
        SshProperties ssh = new SshProperties();
        ssh.setPort(server.getPort());
        ssh.setIdentity(new Identity(TestServers.USER, TestServers.PASSWORD, null, false));
        long id = App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", alias, ssh, null, null, null, false));
        return App.getInstance().getHostsDBAdapter().getApplicationModel(id);
    }

    /**
     * The new connection is expected at index before, the old size. For example, with one session
     * open the wait checks entry 1 and its session's connected state, so only a session that
     * finished connecting ends the wait.
     */
    private void connect(Host host) throws InterruptedException {
        int before = SessionManager.getInstance().getActiveTerminalConnection().size();
        TerminalConnectionManager.startTerminalSession(launcher, host);
        TestServers.waitFor(() -> SessionManager.getInstance().getActiveTerminalConnection().size() > before
                && SessionManager.getInstance().getTerminalSession((int) SessionManager.getInstance()
                .getActiveTerminalConnection().get(before).getId()).isConnected());
    }

    /**
     * Idling the main looper applies pending adapter updates, and the fixed 1000 by 4000 measure
     * and layout make rows exist. findViewHolderForAdapterPosition returns null for rows that were
     * never laid out.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /**
     * Reads each row's header text in adapter order; it depends on every row fitting in the
     * laid-out height.
     */
    private static List<String> titles(RecyclerView list) {
        laidOut(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) row.findViewById(R.id.header_text)).getText().toString());
        }
        return titles;
    }

    @Test
    public void connectedHostsAreListedFilteredAndShowTheirKeyAndSavedHosts() throws Exception {
        connect(savedHost("first box", first));
        connect(savedHost("second box", second));
        // The first key of the server's key provider is turned into its OpenSSH public-key text,
        // which the detail screen is expected to show.
        String firstKey = PublicKeyEntry.toString(first.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
        assertEquals("[127.0.0.1]:" + first.getPort(),
                App.getInstance().getKnownHostsDBAdapter().getItemList().get(0).getHost());

        launcher.findViewById(R.id.nav_known_hosts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KnownHostsListFragment screen = (KnownHostsListFragment) launcher.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view);
        assertEquals(List.of("127.0.0.1:" + first.getPort(), "127.0.0.1:" + second.getPort()), titles(list));

        // A query of ":" plus one port leaves only the row for that server; the second query
        // checks that the filter is replaced, not added to.
        screen.searchView.setQuery(":" + second.getPort(), false);
        assertEquals(List.of("127.0.0.1:" + second.getPort()), titles(list));
        screen.searchView.setQuery(":" + first.getPort(), false);
        assertEquals(List.of("127.0.0.1:" + first.getPort()), titles(list));

        // Row 0 is the first server's entry, because the search still holds the first port.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickable_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LocalHostsFragment detail = (LocalHostsFragment) launcher.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        View view = detail.getView();
        assertEquals("127.0.0.1:" + first.getPort(),
                ((TextView) view.findViewById(R.id.editForTitleOfKnownHost)).getText().toString());
        assertEquals(firstKey, ((TextView) view.findViewById(R.id.editForKnownHostKey)).getText().toString());
        assertEquals(List.of("first box", "second box"),
                titles(view.findViewById(R.id.known_hosts_recycler_view)));

        // Popping the back stack must bring back the same list fragment instance, not a new one.
        launcher.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(screen, launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        // A saved host among the known host's matches connects (the drawer's KnownHostListener).
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickable_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LocalHostsFragment again = (LocalHostsFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        laidOut(again.getView().findViewById(R.id.known_hosts_recycler_view)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.clickable_layout).performClick();
        // Clicking the first saved host starts TerminalActivity from the launcher.
        assertEquals(TerminalActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
