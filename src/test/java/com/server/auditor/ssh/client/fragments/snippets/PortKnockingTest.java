/*
 * Tests the port-knocking sequences on the snippets screen. Sequences are written in their editor,
 * opened from a floating button or the list's Edit action, and run on a saved host by tapping them
 * in the list. A sequence is stored as comma-joined "port:TYPE" rules, for example
 * "7000:TCP,8000:UDP". The editor's rule list holds a label, one row per rule and an add-rule item
 * last. To check a run, the test opens loopback TCP and UDP listeners on free ports; each takes
 * one connection or datagram on a daemon thread and adds its port to the synchronized `knocked`
 * list. tearDown closes every listener, which also ends any thread still waiting.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Knock sequences: written in their editor, and knocked on a saved host from the list. */
@RunWith(RobolectricTestRunner.class)
public class PortKnockingTest {

    /**
     * A new snippets screen for each test, giving access to the launcher activity and the list
     * fragment.
     */
    private SnippetsScreen screen;
    /**
     * Every listener opened by a test, closed in tearDown.
     */
    private final List<Closeable> servers = new ArrayList<>();
    /**
     * Synchronized because listener threads add to it while the test thread reads it inside
     * waitFor.
     */
    private final List<Integer> knocked = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        screen = new SnippetsScreen();
    }

    @After
    public void tearDown() throws IOException {
        for (Closeable server : servers) server.close();
    }

    private int tcpPort() throws IOException {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        servers.add(server);
        listen(() -> {
            server.accept().close();
            knocked.add(server.getLocalPort());
        });
        return server.getLocalPort();
    }

    /**
     * Same as tcpPort for UDP: the listener waits for one datagram of up to 16 bytes and then
     * records this port.
     */
    private int udpPort() throws IOException {
        DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        servers.add(server);
        listen(() -> {
            server.receive(new DatagramPacket(new byte[16], 16));
            knocked.add(server.getLocalPort());
        });
        return server.getLocalPort();
    }

    /**
     * A run method that may throw IOException, so blocking socket calls can be passed as lambdas.
     */
    private interface Io {
        void run() throws IOException;
    }

    /**
     * Runs the given work once on a new thread. An IOException, as when tearDown closes the socket
     * it blocks on, ends the thread quietly. The thread is a daemon so a listener still waiting
     * cannot keep the JVM alive.
     */
    private static void listen(Io once) {
        Thread thread = new Thread(() -> {
            try {
                once.run();
            } catch (IOException closed) {
                // the test ended
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private PortKnockingFragment openEditor() {
        // The floating button labelled port_knocking_new opens an empty editor.
        screen.fabButton(R.string.port_knocking_new).performClick();
        return (PortKnockingFragment) screen.shown();
    }

    /** Opens the editor of the listed sequence in this row, through the list's Edit action. */
    private PortKnockingFragment editListed(View row) {
        row.findViewById(R.id.clickable_layout).performLongClick();
        // Calls the list's action-mode callback directly with a menu item built to carry the edit
        // id, rather than tapping a view in the action bar.
        screen.list.onActionItemClicked(screen.list.selectionHelper.getActionMode(),
                new androidx.appcompat.view.menu.ActionMenuItem(screen.launcher, 0, R.id.edit, 0, 0, "edit"));
        return (PortKnockingFragment) screen.shown();
    }

    /** Saves "gate knock" for a local host "gate", taps it in the list and runs it on that host. */
    private void runListed(String expression) {
        long hostId = App.getInstance().getHostsManager().addHost(
                new Host("127.0.0.1", "gate", new SshProperties(), null, null, null, false));
        // The sequence is posted through the API adapter, so reloadItems is needed for the list to
        // show it.
        App.getInstance().getPortKnockingApiAdapter().postItem(new PortKnockingDBModel("gate knock", expression, hostId));
        screen.list.reloadItems();

        // The saved sequence sits at position 1 of the list, and tapping it opens the picker.
        TestServers.row(screen.list.recyclerView, 1).findViewById(R.id.clickable_layout).performClick();
        PortKnockingPickerFragment picker = (PortKnockingPickerFragment) screen.shown();
        SnippetsScreen.idle();
        // the sequence's own host is chosen already
        picker.getView().findViewById(R.id.run_port_knocking).performClick();
    }

    /**
     * Positions in this recycler: 0 is the label, 1 up to n are the rules, and the add-rule item
     * follows the last rule.
     */
    private static RecyclerView rules(PortKnockingFragment editor) {
        return editor.getView().findViewById(R.id.portKnockingRuleRecycler);
    }

    /**
     * Sets the port text of the rule row at the given position; position 1 is the first rule.
     */
    private static void typePort(PortKnockingFragment editor, int position, String port) {
        ((EditText) TestServers.row(rules(editor), position).findViewById(R.id.rule_value)).setText(port);
    }

    @Test
    public void theEditorSavesTheSequenceInOrder() {
        PortKnockingFragment editor = openEditor();
        ((EditText) editor.getView().findViewById(R.id.editForTitleOfSnippet)).setText("open ssh");
        typePort(editor, 1, "7000");
        TestServers.row(rules(editor), 2).performClick(); // add a rule
        typePort(editor, 2, "8000");
        TestServers.row(rules(editor), 2).findViewById(R.id.rule_type).performClick(); // TCP -> UDP
        // clickMenuItem returns true only when the save item was handled.
        assertTrue(shadowOf(screen.launcher).clickMenuItem(R.id.save));
        SnippetsScreen.idle();

        List<PortKnockingDBModel> saved = App.getInstance().getPortKnockingDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, saved.size());
        assertEquals("open ssh", saved.get(0).getTitle());
        // The two rules are joined in order as "7000:TCP,8000:UDP", with the second rule's type
        // switched to UDP.
        assertEquals("7000:TCP,8000:UDP", saved.get(0).getExpression());
        // A saved sequence is marked changed.
        assertEquals(SyncableModel.STATUS_CHANGED, saved.get(0).getStatus());
    }

    @Test
    public void theEditorSkipsARuleOfUnknownTypeAndKeepsTheRulesAfterIt() {
        // The middle rule's type, XYZ, is not TCP or UDP.
        App.getInstance().getPortKnockingApiAdapter().postItem(
                new PortKnockingDBModel("gate knock", "7000:TCP,1:XYZ,8000:UDP", null));
        screen.list.reloadItems();
        PortKnockingFragment editor = editListed(TestServers.row(screen.list.recyclerView, 1));
        // Only the two known rules become rows, so the count is 1 label + 2 rules + 1 add-rule
        // item = 4.
        assertEquals(4, rules(editor).getAdapter().getItemCount()); // label, two rules, add-rule item
        assertTrue(shadowOf(screen.launcher).clickMenuItem(R.id.save));
        SnippetsScreen.idle();

        List<PortKnockingDBModel> saved = App.getInstance().getPortKnockingDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, saved.size());
        // Saving writes back only the rules the editor shows, so the unknown-type rule is gone.
        assertEquals("7000:TCP,8000:UDP", saved.get(0).getExpression());
    }

    @Test
    public void aSequenceWithAPortThatIsNotANumberIsListedAndItsEditorKeepsTheRuleAfterIt() {
        // The first rule's port "abc" is not a number.
        App.getInstance().getPortKnockingApiAdapter().postItem(
                new PortKnockingDBModel("gate knock", "abc:TCP,22:TCP", null));
        screen.list.reloadItems();
        View row = TestServers.row(screen.list.recyclerView, 1);
        // The list still shows the sequence by its title even though one rule cannot be read.
        assertEquals("gate knock", SnippetsScreen.title(row));
        PortKnockingFragment editor = editListed(row);
        // Only the rule on 22 becomes a row, so the count is 1 label + 1 rule + 1 add-rule item =
        // 3.
        assertEquals(3, rules(editor).getAdapter().getItemCount()); // label, the rule on 22, add-rule item
        EditText port = TestServers.row(rules(editor), 1).findViewById(R.id.rule_value);
        assertEquals("22", port.getText().toString());
    }

    @Test
    public void aRuleWithoutPortIsMarkedAndNothingIsSaved() {
        PortKnockingFragment editor = openEditor();
        // Tapping the add-rule item at position 2 adds a second rule with no port, while the first
        // gets 7000.
        TestServers.row(rules(editor), 2).performClick(); // a second, empty rule
        typePort(editor, 1, "7000");
        assertTrue(shadowOf(screen.launcher).clickMenuItem(R.id.save));
        SnippetsScreen.idle();

        // Nothing is saved, and the empty rule's port field carries the required-field error.
        assertEquals(0, App.getInstance().getPortKnockingDBAdapter().getItemListWhichNotDeleted().size());
        EditText empty = TestServers.row(rules(editor), 2).findViewById(R.id.rule_value);
        assertEquals(screen.launcher.getString(R.string.required_field), String.valueOf(empty.getError()));
    }

    @Test
    public void aTapOnTheSequenceKnocksTheChosenHostsPortsInOrder() throws Exception {
        int first = tcpPort();
        int second = udpPort();
        int third = tcpPort();
        // The expression lists the last opened port first, so the order in knocked must be third,
        // second, first. That shows the knocks follow the expression, not the order the listeners
        // were opened. The 100:P entries between them are not listened on, so only the three ports
        // are recorded.
        runListed(third + ":TCP,100:P," + second + ":UDP,100:P," + first + ":TCP");

        PortKnockingProgressFragment progress = (PortKnockingProgressFragment) screen.shown();
        TextView summary = progress.getView().findViewById(R.id.snippet_summary_status);
        // Waits for both the summary text and all three knocks, since each arrives on a different
        // thread.
        waitFor(() -> summary.getText().toString().equals("1 of 1 completed") && knocked.size() == 3);
        assertEquals(List.of(third, second, first), knocked);
        View row = TestServers.row((RecyclerView) progress.getView().findViewById(R.id.recycler_view), 0);
        // The progress list's first row is headed by the host's title.
        assertEquals("gate", ((TextView) row.findViewById(R.id.header_text)).getText().toString());
    }

    @Test
    public void theKnockScreenMadeAgainAfterARotationStillHasItsSequence() throws Exception {
        runListed(tcpPort() + ":TCP");
        assertTrue(screen.shown() instanceof PortKnockingProgressFragment);
        // Waits for the one knock before recreating, so the run has reached the host.
        waitFor(() -> knocked.size() == 1);

        screen.recreate(); // a rotation: the system makes the knock screen again, from its saved state
        SnippetsScreen.idle();
        // the launcher's title is set by the recreated knock screen, from its sequence
        String title = screen.launcher.getSupportActionBar().getTitle().toString();
        // The message argument shows the actual title if the check fails.
        assertTrue(title, title.contains("'gate knock'"));
    }
}
