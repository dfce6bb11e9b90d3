package com.server.auditor.ssh.client.fragments.snippets;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import android.os.Looper;
import android.os.Parcelable;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.session.snippets.SnippetExecutionResult;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A snippet run on saved hosts: new SSH sessions run the script and report its exit code. */
@RunWith(RobolectricTestRunner.class)
public class SnippetRunTest {

    private SshServer sshServer;

    @Before
    public void setUp() throws Exception {
        sshServer = TestServers.startSsh();
    }

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().disconnectAllSessions();
        sshServer.stop(true);
    }

    private long saveHost(String alias, String password) {
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshServer.getPort());
        ssh.setIdentity(new Identity(TestServers.USER, password, null, false));
        return App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", alias, ssh, null, null, null, false));
    }

    /** The intent the snippet list sends for a run on hosts. */
    static Intent runOnHosts(SnippetItem snippet, long... hostIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnippetProcessingActivity.class);
        ArrayList<Integer> ids = new ArrayList<>();
        for (long id : hostIds) ids.add((int) id);
        intent.putExtra("snippet_processing_snippet_item", (Parcelable) snippet);
        intent.putExtra("snippet_processing_add_extension", true);
        intent.putExtra("snippet_processing_host_ids_list", ids);
        return intent;
    }

    @Test
    public void runsTheSnippetOnEachHostAndCountsErrors() throws Exception {
        long good = saveHost("good box", TestServers.PASSWORD);
        long bad = saveHost("locked box", "wrong");
        SnippetItem snippet = new SnippetItem("greet", "echo hello-from-snippet", -1, true);
        SnippetProcessingActivity activity = Robolectric.buildActivity(SnippetProcessingActivity.class,
                runOnHosts(snippet, good, bad)).setup().get();

        List<Integer> ids = new ArrayList<>(SessionManager.getInstance().getTerminalSessionIds());
        assertEquals(2, ids.size());
        SnippetExecutionResult result = SessionManager.getInstance().getSnippetExecutionResult(ids.get(0));
        String[] output = new String[1];
        waitFor(() -> {
            if (SessionManager.getInstance().getTerminalSession(ids.get(0)) != null) {
                output[0] = SessionManager.getInstance().getTerminalSession(ids.get(0)).getEmulator().getText();
            }
            return result.getExitCode() != -1;
        });
        assertTrue(output[0], output[0].contains("hello-from-snippet"));
        assertEquals(0, result.getExitCode());

        TextView summary = activity.findViewById(R.id.snippet_summary_status);
        // the run screen polls its sessions every 500 ms
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return summary.getText().toString().equals("2 of 2 completed, 1 error");
        });
        ViewSwitcher buttons = activity.findViewById(R.id.buttons_switcher);
        assertEquals(R.id.done_snippet_execution, buttons.getCurrentView().getId());
        assertEquals("'greet' completed", activity.getSupportActionBar().getTitle().toString());
        // finished sessions are closed
        assertTrue(SessionManager.getInstance().getTerminalSessionIds().isEmpty());
    }
}
