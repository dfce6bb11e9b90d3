/*
 * Drives the launcher's quick connect screen under Robolectric against a local SSH test server.
 * The server is started before each test and stopped after, once every session the manager holds
 * has been disconnected. Each test opens the screen with Ctrl+T and types into its one text field
 * through a helper that also reports whether Connect became enabled. It then checks what a click,
 * a keyboard Done or a suggestion row does. Results are read from the session manager's open
 * connections, the next activity the launcher started and the fragment left in the content frame.
 */
package com.server.auditor.ssh.client.quickconnect;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.groups.HostsFragment;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalTest;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The quick connect screen, opened from the launcher with Ctrl+T. */
@RunWith(RobolectricTestRunner.class)
public class QuickConnectTest {

    /**
     * A fresh server per test; its port is read from it each time rather than fixed, so every
     * typed address embeds that port.
     */
    private SshServer sshServer;
    private SshNavigationDrawerActivity launcher;

    @Before
    public void setUp() throws Exception {
        sshServer = TestServers.startSsh();
        // setup() takes the launcher through to resumed, so the key event and the fragment
        // transaction it triggers can run right away.
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // SessionManager is a process-wide instance, so sessions left open would leak into the
        // next test's counts such as the single open connection expected there; they are closed
        // before the server goes away.
        SessionManager.getInstance().disconnectAllSessions();
        sshServer.stop(true);
    }

    private QuickConnectFragment openQuickConnect() {
        // An ACTION_UP event carrying META_CTRL_ON; assertTrue demands that the launcher consumed
        // it, so a missed shortcut fails here rather than as a null cast below.
        assertTrue(launcher.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_T, 0,
                KeyEvent.META_CTRL_ON)));
        // Runs the pending fragment transaction so findFragmentById sees the quick connect screen
        // instead of the previous content.
        shadowOf(Looper.getMainLooper()).idle();
        return (QuickConnectFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static EditText field(QuickConnectFragment screen) {
        return screen.getView().findViewById(R.id.quick_connect_edit_text);
    }

    /**
     * No looper idle happens between setText and the read, so the button state is expected to
     * change while setText runs.
     */
    private static boolean type(QuickConnectFragment screen, String text) {
        field(screen).setText(text);
        return screen.getView().findViewById(R.id.buttonConnect).isEnabled();
    }

    @Test
    public void typedAddressStartsASessionAndThePanePops() throws Exception {
        QuickConnectFragment screen = openQuickConnect();
        // With the field empty there is nothing to connect to, so Connect starts disabled.
        assertFalse(screen.getView().findViewById(R.id.buttonConnect).isEnabled());

        assertTrue(type(screen, TestServers.USER + "@127.0.0.1 -p " + sshServer.getPort()));
        // Drops activities started earlier during setup, so the next started activity read below
        // is the terminal launch the click causes.
        shadowOf(launcher).clearNextStartedActivities();
        screen.getView().findViewById(R.id.buttonConnect).performClick();
        // Lets the screen's own pop back to the hosts list run before the content frame is checked
        // at the end.
        shadowOf(Looper.getMainLooper()).idle();

        List<ActiveConnection> open = SessionManager.getInstance().getActiveTerminalConnection();
        assertEquals(1, open.size());
        ActiveConnection session = open.get(0);
        assertEquals("127.0.0.1", session.getHost());
        assertEquals(Integer.valueOf(sshServer.getPort()), session.getSshProperties().getPort());
        assertEquals(TestServers.USER, session.getSshProperties().getUser());
        Intent terminal = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), terminal.getComponent().getClassName());
        // The -1 fallback can never equal a real session id, so a missing extra fails this check.
        assertEquals(session.getId(), terminal.getIntExtra(TerminalActivity.EXTRA_SESSION_ID, -1));
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HostsFragment);
    }

    @Test
    public void withoutASavedPasswordTheTerminalAsksForItUntilItLogsIn() throws Exception {
        // The host:port form, with no password anywhere in the text, so the terminal has to ask
        // for one.
        type(openQuickConnect(), TestServers.USER + "@127.0.0.1:" + sshServer.getPort());
        // The fragment's view lives in the launcher's content frame, so the launcher can find the
        // button directly.
        launcher.findViewById(R.id.buttonConnect).performClick();
        // The terminal is built from the exact intent the launcher started, so it carries the id
        // of the new session.
        TerminalView view = TerminalTest.view(Robolectric.buildActivity(TerminalActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get());

        // The prompt arrives from the server asynchronously, so the test waits on the prompt count
        // instead of idling the looper.
        waitFor(() -> TerminalTest.passwordPrompts(view) == 1);
        TerminalTest.type(view, "wrong\r");
        waitFor(() -> TerminalTest.passwordPrompts(view) == 2);
        // A refused password brings a second prompt, and the typed text must not have been echoed.
        assertFalse(view.getText().toString().contains("wrong"));
        // Types the password, then x and a backspace that removes it, then Enter; for example "pw"
        // + "x\b\r" sends "pw", which the server accepts.
        TerminalTest.type(view, TestServers.PASSWORD + "x\b\r");
        TerminalTest.runEcho(view);
        assertFalse(view.getText().toString().contains(TestServers.PASSWORD));
    }

    @Test
    public void parsingRulesKeepThePortAndInvalidTextKeepsTheButtonDisabled() {
        QuickConnectFragment screen = openQuickConnect();

        assertTrue(type(screen, "ssh://bob@127.0.0.1:2200"));
        // pendingUri holds the screen's parse of the current text, and buildConnection turns it
        // into a connection without starting anything.
        ActiveConnection ssh = screen.buildConnection(screen.pendingUri);
        assertEquals("127.0.0.1", ssh.getHost());
        assertEquals(Integer.valueOf(2200), ssh.getSshProperties().getPort());
        assertEquals("bob", ssh.getSshProperties().getUser());

        // The telnet form gives no SSH properties at all, and its third word is the port.
        assertTrue(type(screen, "telnet 127.0.0.1 2323"));
        ActiveConnection telnet = screen.buildConnection(screen.pendingUri);
        assertNull(telnet.getSshProperties());
        assertEquals(Integer.valueOf(2323), telnet.getTelnetProperties().getPort());

        // Without a scheme both protocols are prepared, each with the typed port, 2222.
        assertTrue(type(screen, "127.0.0.1:2222"));
        ActiveConnection bare = screen.buildConnection(screen.pendingUri);
        assertEquals(Integer.valueOf(2222), bare.getSshProperties().getPort());
        assertEquals(Integer.valueOf(2222), bare.getTelnetProperties().getPort());

        // Without a port each protocol takes its default: 22 for SSH, 23 for telnet.
        assertTrue(type(screen, "bob@127.0.0.1"));
        ActiveConnection defaults = screen.buildConnection(screen.pendingUri);
        assertEquals(Integer.valueOf(22), defaults.getSshProperties().getPort());
        assertEquals(Integer.valueOf(23), defaults.getTelnetProperties().getPort());

        // A mosh prefix still builds an SSH connection, with mosh switched on.
        assertTrue(type(screen, "mosh bob@127.0.0.1"));
        assertTrue(screen.buildConnection(screen.pendingUri).getSshProperties().isUseMosh());

        // Every invalid text must disable Connect and clear pendingUri; because the previous mosh
        // text had set pendingUri, the clearing is really tested, and the message names the input
        // that failed.
        for (String invalid : new String[] {"", "bob@", "two words", "ssh://", "telnet 127.0.0.1 port"}) {
            assertFalse(invalid, type(screen, invalid));
            assertNull(invalid, screen.pendingUri);
        }
        // Done on the keyboard with nothing parsed starts nothing and leaves the key unused.
        assertFalse(new EditorActionListener(screen).onEditorAction(field(screen), EditorInfo.IME_ACTION_DONE, null));
        // The field still holds the last invalid text, so a click must start no session.
        screen.getView().findViewById(R.id.buttonConnect).performClick();
        assertTrue(SessionManager.getInstance().getActiveTerminalConnection().isEmpty());

        // With a parseable address and the real port, Done is consumed and opens exactly one
        // session, since nothing was started before.
        type(screen, "bob@127.0.0.1 -p " + sshServer.getPort());
        assertTrue(new EditorActionListener(screen).onEditorAction(field(screen), EditorInfo.IME_ACTION_DONE, null));
        assertEquals(1, SessionManager.getInstance().getActiveTerminalConnection().size());
    }

    /** The suggestion rows' titles (headers too), as shown. */
    private static List<String> rows(RecyclerView list) {
        // Flushes pending adapter updates, then forces a 1000 by 4000 layout so the RecyclerView
        // binds a holder for every position; without it findViewHolderForAdapterPosition returns
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<String> rows = new ArrayList<>();
        // Headers and entries alike show their title in header_text, so section names appear in
        // the returned list in order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.header_text))
                    .getText().toString());
        }
        return rows;
    }

    private static View row(RecyclerView list, String title) {
        // A title that is not shown gives indexOf -1, no holder is found and the lookup fails with
        // a null holder.
        return list.findViewHolderForAdapterPosition(rows(list).indexOf(title)).itemView;
    }

    @Test
    public void suggestionsListSavedHostsHistoryAndLocalNetworkHosts() {
        // The saved host points at the test server's port with a stored identity, under the alias
        // test box.
        SshProperties props = new SshProperties();
        props.setPort(sshServer.getPort());
        props.setIdentity(new Identity(TestServers.USER, TestServers.PASSWORD, null, false));
        App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", "test box", props, null, null, null, false));
        // A history entry for bob on port 2201; nothing listens there, and it is only listed,
        // searched and copied into the field.
        App.getInstance().getLastConnectionDbAdapter().add(new LastConnectionDbModel(null, "127.0.0.1", null, "bob",
                2201, "ssh", "2020-05-01 10:20:30", null));
        // Both records exist before the screen opens, so its first load has to include them.
        QuickConnectFragment screen = openQuickConnect();
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view);

        // Empty text: the last hosts, the recent connection and the local terminal, by section.
        assertEquals(List.of("Recent connections", "bob@127.0.0.1:2201", "Utilities", "Local Terminal"), rows(list));

        // A service the DNS-SD search finds joins the list.
        ShadowNsdManager nsd = shadowOf((NsdManager) launcher.getSystemService(Context.NSD_SERVICE));
        // The resolve listener is looked up by this found object, so the same instance has to be
        // used below.
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("build box");
        found.setServiceType("_ssh._tcp.");
        // The screen is expected to have started a DNS-SD search for _ssh._tcp when it opened;
        // get(0) fails if it did not.
        nsd.getDiscoveryListeners("_ssh._tcp").get(0).onServiceFound(found);
        // Four seconds of main-looper time pass before the resolve listener is looked up, by which
        // time the screen is expected to have asked to resolve the found service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("build box");
        resolved.setServiceType("._ssh._tcp");
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(2222);
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
        // containsAll checks only that the header and host appear, not where they sit among the
        // other sections.
        assertTrue(rows(list).containsAll(List.of("Local network", "build box")));

        // Typed text searches hosts, history, found hosts and the command hints.
        type(screen, "t");
        assertEquals(List.of("Suggestions", "telnet [-l user] host [port]", "test box"), rows(list));
        type(screen, "b");
        // With b, saved and history matches come under Suggestions, while found hosts keep their
        // own Local network header.
        assertEquals(List.of("Suggestions", "test box", "bob@127.0.0.1:2201", "Local network", "build box"), rows(list));
        type(screen, "bob");
        // With bob, only the history row matches.
        assertEquals(List.of("Suggestions", "bob@127.0.0.1:2201"), rows(list));
        // A long press puts the row's text in the field; a tap on a hint too.
        row(list, "bob@127.0.0.1:2201").performLongClick();
        assertEquals("ssh://bob@127.0.0.1:2201", field(screen).getText().toString());
        assertEquals(2201, screen.pendingUri.getPort());
        type(screen, "build");
        // Tapping a found host fills the field rather than connecting.
        row(list, "build box").performClick();
        assertEquals("ssh://127.0.0.1:2222", field(screen).getText().toString());

        // A tap on a saved host connects to it and the screen closes.
        type(screen, "test");
        // Tapping a saved host connects at once with its stored settings; get(0) is that session,
        // because none was open before.
        row(list, "test box").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActiveConnection session = SessionManager.getInstance().getActiveTerminalConnection().get(0);
        assertEquals("test box", session.getAlias());
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HostsFragment);
    }
}
