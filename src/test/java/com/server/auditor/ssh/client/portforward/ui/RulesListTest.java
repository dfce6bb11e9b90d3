/*
 * An end-to-end Robolectric test that starts and stops a local port forwarding rule from the rules
 * list. setUp starts an SSH server that accepts every forwarding request, plus a plain TCP echo
 * server on loopback. The test saves a host pointing at the SSH server and a rule forwarding a
 * free local port to the echo port, then taps the rule's row. It checks the tunnel by sending a
 * line to the local port and reading it back unchanged, and it follows the row's subtitle of alias
 * and state. tearDown disconnects all sessions before stopping both servers.
 */
package com.server.auditor.ssh.client.portforward.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The port forwarding rules section: a saved rule is listed, a tap starts it, a tap stops it. */
@RunWith(RobolectricTestRunner.class)
public class RulesListTest {

    /**
     * SSH server that the saved host connects to and that carries the forwarded traffic.
     */
    private SshServer sshServer;
    /**
     * Echo server used as the rule's destination; closing it ends the acceptor thread.
     */
    private ServerSocket echoServer;
    private SshNavigationDrawerActivity launcher;

    @Before
    public void setUp() throws Exception {
        sshServer = TestServers.startSsh();
        sshServer.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        echoServer = startEcho();
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().disconnectAllSessions();
        sshServer.stop(true);
        echoServer.close();
    }

    /**
     * Binds loopback with port 0, so the system picks a free port, and a backlog of 5. accept
     * loops until close makes it throw. Each connection gets its own daemon thread, which copies
     * input to output until the peer closes.
     */
    private static ServerSocket startEcho() throws IOException {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    Thread echo = new Thread(() -> {
                        try (Socket s = socket) {
                            s.getInputStream().transferTo(s.getOutputStream());
                        } catch (IOException ignored) {
                            // closed
                        }
                    });
                    echo.setDaemon(true);
                    echo.start();
                }
            } catch (IOException closed) {
                // server closed
            }
        });
        // Daemon threads keep the JVM from waiting on them after the tests end.
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    /**
     * Binds port 0 to learn a port that is free right now, then releases it for the rule's local
     * listener.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /**
     * Builds a host aimed at the SSH server's port with the test credentials. It is read back from
     * the database so that getId returns the stored id.
     */
    private Host savedHost(String alias) {
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshServer.getPort());
        ssh.setIdentity(new Identity(TestServers.USER, TestServers.PASSWORD, null, false));
        long id = App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", alias, ssh, null, null, null, false));
        return App.getInstance().getHostsDBAdapter().getApplicationModel(id);
    }

    private RecyclerView openRules() {
        launcher.findViewById(R.id.nav_pf_rules).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RulesListFragment screen = (RulesListFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return screen.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Drains the looper first, so adapter changes posted by session state updates are bound before
     * the row is looked up.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads exactly line.length() bytes, which equals the byte count only for ASCII text like the
     * lines sent here. A 10 s read timeout makes a broken tunnel fail instead of hang.
     */
    private static String echo(int port, String line) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(line.getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            byte[] reply = in.readNBytes(line.length());
            return new String(reply, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void savedLocalRuleIsListedStartsThroughTheHostAndStops() throws Exception {
        Host host = savedHost("box");
        int localPort = freePort();
        RuleDBModel rule = new RuleDBModel();
        rule.setType("Local Rule");
        rule.setHostId(host.getId());
        rule.setLocalPort(localPort);
        rule.setHost("127.0.0.1");
        rule.setRemotePort(echoServer.getLocalPort());
        rule.setBoundAddress("127.0.0.1");
        rule.setLabel("echo");
        long ruleId = App.getInstance().getRuleApiAdapter().postItem(rule);

        RecyclerView list = openRules();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("echo", text(row(list, 0), android.R.id.text1));
        assertEquals("box, stopped", text(row(list, 0), android.R.id.text2));

        row(list, 0).performClick();
        // Forwarding sessions are keyed by the rule's local id cast to int.
        TestServers.waitFor(() -> SessionManager.getInstance().getPFSessionsIds().contains((int) ruleId));
        assertEquals("hello through the tunnel\n", echo(localPort, "hello through the tunnel\n"));
        // The subtitle changes to running asynchronously, so the test polls it.
        TestServers.waitFor(() -> "box, running".equals(text(row(list, 0), android.R.id.text2)));

        // The second tap stops the forward; state and session list are checked right away without
        // waiting.
        row(list, 0).performClick();
        assertEquals("box, stopped", text(row(list, 0), android.R.id.text2));
        assertEquals(0, SessionManager.getInstance().getPFSessionsIds().size());
    }
}
