/*
 * Drives real terminal sessions end to end under Robolectric. Each test builds or saves a Host and
 * starts it from the launcher, then builds the TerminalActivity from the intent the launcher
 * fired. It then types into the first page's TerminalView and polls the screen text with
 * TestServers.waitFor until the expected output appears. The SSH and Telnet tests start loopback
 * servers from TestServers and keep them in fields, and tearDown disconnects every session before
 * stopping those servers. Most helpers are public static and hold no state.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Consumer;

/** Sessions to saved hosts, opened from the launcher and shown on the terminal screen. */
@RunWith(RobolectricTestRunner.class)
public class TerminalTest {

    /**
     * JUnit makes a new instance for each test, so this stays null unless an SSH test starts a
     * server, and tearDown checks for that.
     */
    private SshServer sshServer;
    private ServerSocket telnetServer;

    /**
     * Runs after every test and disconnects the sessions before the servers are stopped or closed;
     * stop(true) asks the SSH server to stop immediately.
     */
    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().disconnectAllSessions();
        if (sshServer != null) sshServer.stop(true);
        if (telnetServer != null) telnetServer.close();
    }

    /**
     * Same as the three-argument form, with a consumer that changes nothing.
     */
    public static Host saveSshHost(int port, String password) throws Exception {
        return saveSshHost(port, password, ssh -> { });
    }

    /** A saved SSH host to 127.0.0.1 with the settings the test sets. */
    static Host saveSshHost(int port, String password, Consumer<SshProperties> settings) {
        // Port and identity are set before the caller's consumer runs, so the consumer can
        // override either of them.
        SshProperties ssh = new SshProperties();
        ssh.setPort(port);
        ssh.setIdentity(new Identity(TestServers.USER, password, null, false));
        settings.accept(ssh);
        // The host is stored through the hosts manager and then read back by its new local id, so
        // the caller gets the saved model rather than the object built here.
        long id = App.getInstance().getHostsManager().addHost(
                new Host("127.0.0.1", "test box", ssh, null, null, null, false));
        return App.getInstance().getHostsDBAdapter().getApplicationModel(id);
    }

    /** Starts the session from the launcher and opens the screen it asks for. */
    public static TerminalActivity connect(Host host) {
        // setup() takes the launcher through its lifecycle to resumed, so it can start activities.
        SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        TerminalConnectionManager.startTerminalSession(launcher, host);
        // Robolectric records the activities the launcher starts instead of running them; the
        // recorded intent is checked to target TerminalActivity and is then used to build it, so
        // the activity gets whatever extras the session start put in.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
    }

    public static TerminalView view(TerminalActivity activity) {
        // Every test here opens one session, which is page 0.
        return activity.getPage(0).getTerminalView();
    }

    /** A line of the screen ends with the text (after the shell's prompt, if any). */
    public static boolean shows(TerminalView view, String text) {
        // A typed command line that ends in the text also matches, which is why the commands below
        // split their words with quotes.
        for (String line : view.getText().toString().split("\n")) {
            if (line.endsWith(text)) {
                return true;
            }
        }
        return false;
    }

    public static void type(TerminalView view, String text) {
        // Text enters the way a keyboard commits it, through the view's input connection; position
        // 1 puts the cursor after the committed text.
        view.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    public static void runEcho(TerminalActivity activity) throws Exception {
        runEcho(view(activity));
    }

    public static void runEcho(TerminalView view) throws Exception {
        // Typing waits until the session reports itself connected.
        waitFor(() -> view.getSession().isConnected());
        // The echoed command line ends in "hel''lo", so only the shell's output line ends in
        // "hello"; \r is the Enter a terminal sends.
        type(view, "echo hel''lo\r");
        waitFor(() -> shows(view, "hello"));
    }

    @Test
    public void sshHostRunsTypedCommand() throws Exception {
        // startSsh binds port 0, so the chosen port is read back from the server.
        sshServer = TestServers.startSsh();
        TerminalActivity activity = connect(saveSshHost(sshServer.getPort(), TestServers.PASSWORD));
        runEcho(activity);
        // The page title is the saved host's label.
        assertEquals("test box", activity.getPageTitle(0));
        // The status line stays hidden when the connection works.
        assertEquals(View.GONE, activity.findViewById(R.id.terminal_status).getVisibility());
    }

    /** The lines of the terminal that ask for a password (the server's prompt, or the terminal's own). */
    public static long passwordPrompts(TerminalView view) {
        // Matching ignores case, so both "Password: " and "password: " count. For example, the
        // lines "Password: " and "x password: " give 2.
        return Arrays.stream(view.getText().toString().split("\n"))
                .filter(line -> line.toLowerCase(Locale.ROOT).endsWith("password: ")).count();
    }

    @Test
    public void refusedPasswordIsAskedAgainUntilTheServerStopsOfferingThenTheErrorShows() throws Exception {
        sshServer = TestServers.startSsh();
        TerminalActivity activity = connect(saveSshHost(sshServer.getPort(), "wrong"));
        TerminalView view = view(activity);
        TextView status = activity.findViewById(R.id.terminal_status);
        // A one-element array lets the lambda below change the count, because a local it captures
        // must be effectively final.
        int[] answered = {0};
        waitFor(() -> {
            // Each poll first runs the main looper; a wrong password is typed only when the screen
            // shows more prompts than have been answered, so each prompt gets one answer.
            if (passwordPrompts(view) > answered[0]) {
                type(view, "wrong\r");
                answered[0]++;
            }
            // Polling ends once the status line reports failure.
            return status.getText().toString().startsWith("Connection failed: ");
        });
        // More than one answer shows the refused password was asked for again.
        assertTrue(answered[0] > 1);
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    @Test
    public void telnetHostRunsTypedCommand() throws Exception {
        // With no user, the Telnet server hands over a shell at once, without login prompts.
        telnetServer = TestServers.startTelnet();
        TelnetProperties telnet = new TelnetProperties();
        telnet.setPort(telnetServer.getLocalPort());
        long id = App.getInstance().getHostsManager().addHost(
                new Host("127.0.0.1", null, null, telnet, null, null, false));
        TerminalActivity activity = connect(App.getInstance().getHostsDBAdapter().getApplicationModel(id));
        runEcho(activity);
        assertEquals("127.0.0.1", activity.getPageTitle(0));
    }

    @Test
    public void localShellRunsTypedCommand() throws Exception {
        // A local host with an empty address runs /system/bin/sh on the device side, with no
        // server.
        TerminalActivity activity = connect(new Host("", "Local Terminal", new LocalProperties("/system/bin/sh")));
        runEcho(activity);
        assertEquals("Local Terminal", activity.getPageTitle(0));
    }

    /** The first key of the extra keys rows with this label. */
    public static View key(TerminalActivity activity, String text) {
        // Goes through rows, then the keys in each row, comparing the label in each key's KeyTag,
        // so the first match in row order wins; every row child is cast to ViewGroup and every key
        // is expected to carry a KeyTag.
        ViewGroup rows = activity.findViewById(R.id.keys_rows);
        for (int row = 0; row < rows.getChildCount(); row++) {
            ViewGroup keys = (ViewGroup) rows.getChildAt(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (((KeyTag) keys.getChildAt(i).getTag()).text.equals(text)) {
                    return keys.getChildAt(i);
                }
            }
        }
        // No key has that label, so the test fails with the label as its message.
        throw new AssertionError(text);
    }

    /**
     * Starts cat -v and waits until it runs: the test shells read their input in blocks, and keys
     * sent sooner may be taken by the shell as its next command.
     */
    public static void startCat(TerminalView view) throws InterruptedException {
        // Uses the same quoting as runEcho, so the echoed command line does not count as "ready".
        type(view, "echo rea''dy; cat -v\r");
        waitFor(() -> shows(view, "ready"));
    }

    public static void press(View key) {
        // A down event then an up event at (0, 0) with time zero, which the key's touch handling
        // takes as one press.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void extraKeysReachTheSessionAsTheirBytes() throws Exception {
        TerminalActivity activity = connect(new Host("", "Local Terminal", new LocalProperties("/system/bin/sh")));
        TerminalView view = view(activity);
        // startCat types straight away, so the session has to be connected first.
        waitFor(() -> view.getSession().isConnected());
        startCat(view);
        press(key(activity, "HOME"));
        press(key(activity, "ESC"));
        // cat -v prints ESC as ^[, so ESC followed by the up arrow's ESC [ A is expected to show
        // as "^[^[[A".
        press(key(activity, "↑"));
        KeyTextView ctrl = (KeyTextView) key(activity, "CTRL");
        // A click makes CTRL Active; the next typed character goes out as its control form and
        // resets the key. Here "c" becomes Ctrl-C, which cat -v shows as ^C.
        ctrl.performClick();
        assertEquals(KeyTextView.KeyState.Active, ctrl.getState());
        type(view, "c");
        assertEquals(KeyTextView.KeyState.Initial, ctrl.getState());
        // Enter ends the line cat echoes; the expected text has the key bytes right after the
        // "ready" line, in the order pressed.
        type(view, "\r");
        // HOME is a pro key and without pro mode it sends nothing
        waitFor(() -> view.getText().toString().contains("ready\n^[^[[A^C"));
    }
}
