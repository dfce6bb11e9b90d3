/*
 * End-to-end Robolectric tests of running a stored snippet against a local SSH server started by
 * TestServers. A tap on a snippet row opens SnippetTabsFragment, whose pages pick either saved
 * hosts (new sessions) or already open terminal sessions. The run button then records an intent
 * for SnippetProcessingActivity, which the tests build by hand so the run actually starts.
 * SessionManager is a single shared instance, so tearDown disconnects every session and stops the
 * server after each test.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.session.snippets.SnippetExecutionResult;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A snippet run on saved hosts, from a tap on the snippet: new SSH sessions run it and report its exit code. */
@RunWith(RobolectricTestRunner.class)
public class SnippetRunTest {

    /**
     * Set only by tests that need a server; tearDown checks for null because the last test never
     * starts one.
     */
    private SshServer sshServer;

    @After
    public void tearDown() throws Exception {
        // Sessions live in the shared SessionManager rather than in any activity, so they are
        // closed before the server stops and do not carry into the next test.
        SessionManager.getInstance().disconnectAllSessions();
        if (sshServer != null) sshServer.stop(true);
    }

    /**
     * Stores a host aimed at the local server's port on 127.0.0.1. Any password other than
     * TestServers.PASSWORD makes that host's sign-in fail, which supplies the single error counted
     * later.
     */
    private void saveHost(String alias, String password) {
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshServer.getPort());
        ssh.setIdentity(new Identity(TestServers.USER, password, null, false));
        App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", alias, ssh, null, null, null, false));
    }

    @Test
    public void runsTheSnippetOnEachChosenHostAndCountsErrors() throws Exception {
        sshServer = TestServers.startSsh();
        SnippetsScreen screen = new SnippetsScreen();
        saveHost("good box", TestServers.PASSWORD);
        saveHost("locked box", "wrong");
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel("greet", "echo hello-from-snippet"));
        // The snippet was posted after the screen was built, so the list must reload to show it.
        screen.list.reloadItems();

        // The snippet's row is at position 1 of the list, not 0, the same position the other
        // snippet tests use.
        TestServers.row(screen.list.recyclerView, 1).findViewById(R.id.clickable_layout).performClick();
        SnippetTabsFragment targets = (SnippetTabsFragment) screen.shown();
        SnippetHostSelectionFragment hosts = (SnippetHostSelectionFragment) targets.getChildFragmentManager().getFragments().get(0);
        // Idling binds the host page's list before its rows are clicked.
        SnippetsScreen.idle();
        // Positions 1 and 2 are the two saved hosts; both are selected.
        for (int position = 1; position <= 2; position++) {
            TestServers.row((RecyclerView) hosts.getView().findViewById(R.id.recycler_view), position).findViewById(R.id.clickable_layout).performClick();
        }
        ((SwitchCompat) targets.getView().findViewById(R.id.execution_switcher)).setChecked(true);
        targets.getView().findViewById(R.id.run_snippet).performClick();
        SnippetsScreen.idle();

        // Robolectric only records started activities, so SnippetProcessingActivity is built from
        // the recorded intent; its setup is what opens the two sessions.
        Intent run = shadowOf(screen.launcher).getNextStartedActivity();
        assertEquals(SnippetProcessingActivity.class.getName(), run.getComponent().getClassName());
        SnippetProcessingActivity activity = Robolectric.buildActivity(SnippetProcessingActivity.class, run).setup().get();

        List<Integer> ids = new ArrayList<>(SessionManager.getInstance().getTerminalSessionIds());
        // One session per chosen host, the one with the wrong password included.
        assertEquals(2, ids.size());
        // The order of session ids is not relied on: the good host's index, 0 or 1, is found by
        // its alias.
        int good = "good box".equals(SessionManager.getInstance().getActiveConnection(ids.get(0)).getAlias()) ? 0 : 1;
        SnippetExecutionResult result = SessionManager.getInstance().getSnippetExecutionResult(ids.get(good));
        String[] output = new String[1];
        // Polls until the exit code is no longer -1. The emulator text is captured on every pass
        // while the session still exists, because finished sessions are closed and a later lookup
        // would find nothing.
        waitFor(() -> {
            if (SessionManager.getInstance().getTerminalSession(ids.get(good)) != null) {
                output[0] = SessionManager.getInstance().getTerminalSession(ids.get(good)).getEmulator().getText();
            }
            return result.getExitCode() != -1;
        });
        // The captured output is used as the failure message, so a failing run prints what the
        // terminal showed.
        assertTrue(output[0], output[0].contains("hello-from-snippet"));
        assertEquals(0, result.getExitCode());

        // the run screen polls its sessions every 500 ms
        TextView summary = activity.findViewById(R.id.snippet_summary_status);
        waitFor(() -> {
            // Each poll advances the main looper clock by 500 ms, firing the next refresh; with
            // the locked host failing, the summary must reach "2 of 2 completed, 1 error".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return summary.getText().toString().equals("2 of 2 completed, 1 error");
        });
        ViewSwitcher buttons = activity.findViewById(R.id.buttons_switcher);
        // Once every session has ended, the switcher shows the done button in place of the running
        // controls.
        assertEquals(R.id.done_snippet_execution, buttons.getCurrentView().getId());
        assertEquals("'greet' completed", activity.getSupportActionBar().getTitle().toString());
        // finished sessions are closed
        assertTrue(SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }

    @Test
    public void runsTheSnippetInTheChosenOpenSession() throws Exception {
        sshServer = TestServers.startSsh();
        saveHost("good box", TestServers.PASSWORD);
        Host host = App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter().get(0);
        int session = SessionManager.getInstance().startTerminalSession(host);
        // A real session is opened and connected first, so the terminals page has a row to pick.
        waitFor(() -> SessionManager.getInstance().getTerminalSession(session).isConnected());
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel("greet", "echo typed-by-snippet"));
        SnippetsScreen screen = new SnippetsScreen();

        TestServers.row(screen.list.recyclerView, 1).findViewById(R.id.clickable_layout).performClick();
        SnippetTabsFragment targets = (SnippetTabsFragment) screen.shown();
        ((androidx.viewpager.widget.ViewPager) targets.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        SnippetsScreen.idle();
        androidx.fragment.app.Fragment terminals = targets.getChildFragmentManager().getFragments().get(1);
        TestServers.row((RecyclerView) terminals.getView().findViewById(R.id.recycler_view), 0)
                .findViewById(R.id.clickable_layout).performClick();
        targets.getView().findViewById(R.id.run_snippet).performClick();
        SnippetsScreen.idle();

        Intent run = shadowOf(screen.launcher).getNextStartedActivity();
        // The chosen session travels in the intent as an integer list holding exactly that id.
        assertEquals(List.of(session), run.getIntegerArrayListExtra("snippet_processing_session_ids_list"));
        // Building the activity sends the command to the open session; the wait looks for the
        // output line, not the echoed command line.
        Robolectric.buildActivity(SnippetProcessingActivity.class, run).setup();
        // the shell's output line (the typed command itself reads "echo typed-by-snippet")
        waitFor(() -> SessionManager.getInstance().getTerminalSession(session).getEmulator().getLines()
                .contains("typed-by-snippet"));
    }

    @Test
    public void comingBackFromTheTerminalsPageAfterAStopShowsTheHostsPanelAgain() {
        // No server is needed here, because only the screen's state after a stop and restart is
        // checked.
        App.getInstance().getSnippetApiAdapter().postItem(new SnippetDBModel("greet", "echo hi"));
        SnippetsScreen screen = new SnippetsScreen();
        TestServers.row(screen.list.recyclerView, 1).findViewById(R.id.clickable_layout).performClick();
        SnippetTabsFragment targets = (SnippetTabsFragment) screen.shown();
        ViewPager pager = targets.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        SnippetsScreen.idle();

        // Pausing and stopping, then starting and resuming, the launcher mimics leaving the app
        // and coming back.
        screen.controller.pause().stop();
        screen.controller.start().resume();
        SnippetsScreen.idle();

        // On return the pager is back on page 0, the hosts page, and its bottom panel with the
        // execution switch is visible again.
        assertEquals(0, pager.getCurrentItem());
        ViewGroup panel = targets.getView().findViewById(R.id.container_bottom_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(panel.findViewById(R.id.execution_switcher));
    }
}
