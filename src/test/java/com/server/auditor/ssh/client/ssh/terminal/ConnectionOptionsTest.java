/*
 * Each test saves a host with one connection setting, opens it in the terminal screen, and checks
 * the effect on an in-process SSH, Telnet or proxy server that records what it receives. Servers
 * and sockets opened by a test go through start and keep, so tearDown can close them after every
 * session has been disconnected. TerminalTest supplies saving, connecting, typing and screen
 * checks. TestServers supplies the servers and waitFor, which polls a condition until it holds.
 * Preferences written through TermiusStorage set the app-wide values that some tests need before
 * they connect.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.PASSWORD;
import static com.server.auditor.ssh.client.ssh.terminal.TestServers.USER;
import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.savers.ChainHostSaver;

import org.apache.sshd.agent.SshAgent;
import org.apache.sshd.agent.local.ProxyAgentFactory;
import org.apache.sshd.common.PropertyResolverUtils;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.channel.RequestHandler.Result;
import org.apache.sshd.common.session.ConnectionServiceRequestHandler;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** A saved host's connection settings (chain, proxy, variables, agent, keep-alive, Telnet login, OS) at work. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionOptionsTest {

    /**
     * SSH servers started by the running test, stopped in tearDown.
     */
    private final List<SshServer> servers = new ArrayList<>();
    /**
     * Plain listening sockets (HTTP, SOCKS5 and Telnet servers) closed in tearDown.
     */
    private final List<ServerSocket> sockets = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Sessions are disconnected first so no client is still talking to a server while it is
        // stopped or its socket closed.
        SessionManager.getInstance().disconnectAllSessions();
        for (SshServer server : servers) server.stop(true);
        for (ServerSocket socket : sockets) socket.close();
    }

    /**
     * Starts the server and registers it for tearDown. The caller must finish configuring it
     * (filters, factories, handlers) before this call, as the tests below do.
     */
    private SshServer start(SshServer server) throws IOException {
        server.start();
        servers.add(server);
        return server;
    }

    /**
     * Registers an already listening socket for tearDown and hands it back, so the call can wrap
     * the server's creation.
     */
    private ServerSocket keep(ServerSocket socket) {
        sockets.add(socket);
        return socket;
    }

    @Test
    public void chainedHostIsReachedThroughItsJumpHost() throws Exception {
        // Ports the jump host is asked to open a connection to. It is a copy-on-write list because
        // the server records into it on its own threads while the test reads it.
        List<Integer> forwarded = new CopyOnWriteArrayList<>();
        SshServer jump = TestServers.newSsh(null);
        jump.setForwardingFilter(new AcceptAllForwardingFilter() {
            @Override
            public boolean canConnect(Type type, SshdSocketAddress address, Session session) {
                // Each forwarding request is recorded and allowed, so the jump host never blocks
                // the chained connection.
                forwarded.add(address.getPort());
                return true;
            }
        });
        start(jump);
        SshServer target = start(TestServers.newSsh(null));
        Host hop = TerminalTest.saveSshHost(jump.getPort(), PASSWORD, ssh -> { });
        Host host = TerminalTest.saveSshHost(target.getPort(), PASSWORD, ssh -> { });
        // Links the target host's SSH settings to the jump host, so connecting to the target first
        // opens a session on the hop.
        ChainHostSaver.save(new ChainingHost(host.getSshProperties().getDbId(), Collections.singletonList(hop)));
        // The host is reloaded from the database so the connection sees the chain saved just above
        // rather than the in-memory object.
        TerminalTest.runEcho(TerminalTest.connect(App.getInstance().getHostsDBAdapter().getApplicationModel(host.getId())));
        // Exactly one forward, to the target's port, shows the client went through the jump host
        // and not straight to the target.
        assertEquals(List.of(target.getPort()), forwarded);
    }

    @Test
    public void connectionGoesThroughTheHostsHttpOrSocks5Proxy() throws Exception {
        SshServer target = start(TestServers.newSsh(null));
        // One proxy login is used for both proxy kinds below.
        Identity login = new Identity("px", "pw", null, false);
        List<String> http = new CopyOnWriteArrayList<>();
        ServerSocket httpProxy = keep(TestServers.startHttpProxy(http));
        TerminalTest.runEcho(TerminalTest.connect(TerminalTest.saveSshHost(target.getPort(), PASSWORD,
                ssh -> ssh.setProxy(new Proxy("http", "127.0.0.1", httpProxy.getLocalPort(), login)))));
        assertEquals("CONNECT 127.0.0.1:" + target.getPort() + " HTTP/1.1", http.get(0));
        // Basic authorization carries "px:pw" in Base64, matching the Identity's user and
        // password.
        assertTrue(http.contains("Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("px:pw".getBytes())));

        // Closes the HTTP-proxied session before the SOCKS5 run, so the second connection is made
        // fresh through the other proxy.
        SessionManager.getInstance().disconnectAllTerminalSessions();
        List<String> socks = new CopyOnWriteArrayList<>();
        ServerSocket socksProxy = keep(TestServers.startSocks5Proxy("px", "pw", socks));
        TerminalTest.runEcho(TerminalTest.connect(TerminalTest.saveSshHost(target.getPort(), PASSWORD,
                ssh -> ssh.setProxy(new Proxy("socks5", "127.0.0.1", socksProxy.getLocalPort(), login)))));
        // The SOCKS5 server records each requested destination. A single entry for the target
        // means one connection went through it.
        assertEquals(List.of("127.0.0.1:" + target.getPort()), socks);
    }

    @Test
    public void environmentVariablesAreSetOnTheShell() throws Exception {
        SshServer target = start(TestServers.newSsh(null));
        // The variables are stored as a JSON object of names to values.
        TerminalView view = TerminalTest.view(TerminalTest.connect(TerminalTest.saveSshHost(target.getPort(), PASSWORD,
                ssh -> ssh.setEnvironmentVariables("{\"GREETING\":\"hello-env\"}"))));
        waitFor(() -> view.getSession().isConnected());
        TerminalTest.type(view, "echo $GREETING\r");
        // The typed line "echo $GREETING" does not contain hello-env, so a match proves the shell
        // expanded the variable.
        waitFor(() -> TerminalTest.shows(view, "hello-env"));
    }

    @Test
    public void agentForwardingOffersTheAppsKeys() throws Exception {
        // A fresh ECDSA key pair, whose fingerprint is later compared with what the server's agent
        // listing prints.
        KeyPair pair = KeyUtils.generateKeyPair("ecdsa-sha2-nistp256", 256);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The key is written in OpenSSH private key format and saved as one of the app's keys, so
        // it is among those the client's agent can offer.
        OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(pair, "", null, text);
        App.getInstance().getSshKeyApiAdapter().postItem(new SshKeyDBModel("laptop", null, text.toString("UTF-8"), null));
        SshServer target = TestServers.newSsh(null);
        // The server-side agent factory that reaches the agent forwarded by the client.
        ProxyAgentFactory agents = new ProxyAgentFactory();
        target.setAgentFactory(agents);
        // Forwarding must be allowed, or the server refuses the client's agent channel.
        target.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        // The shell lists the keys of the agent the client forwarded.
        target.setShellFactory(channel -> new AbstractCommandSupport("agent", null) {
            @Override
            public void run() {
                try {
                    // createClient below is given the server as its property source, so the auth
                    // socket name from this channel's environment is first copied into the
                    // server's properties.
                    PropertyResolverUtils.updateProperty(target, SshAgent.SSH_AUTHSOCKET_ENV_NAME,
                            getEnvironment().getEnv().get(SshAgent.SSH_AUTHSOCKET_ENV_NAME));
                    // Each identity the forwarded agent holds is printed as one "agent:
                    // <fingerprint>" line.
                    for (Map.Entry<PublicKey, String> key : agents.createClient(getSession(), target).getIdentities()) {
                        getOutputStream().write(("agent: " + KeyUtils.getFingerPrint(key.getKey()) + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                    getOutputStream().flush();
                } catch (IOException e) {
                    // run cannot throw IOException, so write failures are rethrown unchecked.
                    throw new UncheckedIOException(e);
                }
            }
        });
        start(target);
        TerminalView view = TerminalTest.view(TerminalTest.connect(TerminalTest.saveSshHost(target.getPort(), PASSWORD,
                ssh -> ssh.setUseAgentForwarding(true))));
        // The shell's output lists the saved key's fingerprint only if the client forwarded an
        // agent holding the app's keys.
        waitFor(() -> TerminalTest.shows(view, "agent: " + KeyUtils.getFingerPrint(pair.getPublic())));
    }

    @Test
    public void keepAliveEndsTheSessionAfterTheUnansweredTries() throws Exception {
        // Sets a keep-alive interval of 1 and a limit of 2 unanswered tries, so the session should
        // end after the second missed reply.
        TermiusStorage.getInstance().getPreferences().edit().putString("keep_alive_interval", "1")
                .putString("keep_alive_max_count", "2").apply();
        AtomicInteger asked = new AtomicInteger();
        SshServer target = TestServers.newSsh(null);
        // keep-alive requests are counted, never answered
        target.setGlobalRequestHandlers(Collections.singletonList((ConnectionServiceRequestHandler) (service, request, wantReply, buffer) ->
                request.startsWith("keepalive@") && asked.incrementAndGet() > 0 ? Result.Replied : Result.Unsupported));
        start(target);
        TerminalActivity activity = TerminalTest.connect(TerminalTest.saveSshHost(target.getPort(), PASSWORD, ssh -> { }));
        TerminalView view = TerminalTest.view(activity);
        // The session must connect first, so the status that appears next follows a live session
        // rather than a failed connect.
        waitFor(() -> view.getSession().isConnected());
        TextView status = activity.findViewById(R.id.terminal_status);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        // At least the 2 configured tries reached the server before the status appeared.
        assertTrue(asked.get() >= 2);
    }

    @Test
    public void telnetLoginPromptsAreAnsweredWithTheHostsUserAndPassword() throws Exception {
        // The Telnet server is started with this user and password for its login.
        ServerSocket server = keep(TestServers.startTelnet(USER, PASSWORD));
        TelnetProperties telnet = new TelnetProperties();
        telnet.setPort(server.getLocalPort());
        telnet.setIdentity(new Identity(USER, PASSWORD, null, false));
        // The host has only Telnet settings and an identity, whose user and password the client
        // gives at the login prompts.
        long id = App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", null, null, telnet, null, null, false));
        TerminalActivity activity = TerminalTest.connect(App.getInstance().getHostsDBAdapter().getApplicationModel(id));
        // Waiting for the welcome text lets the echo run only once the login exchange is over.
        waitFor(() -> TerminalTest.shows(TerminalTest.view(activity), "Welcome"));
        TerminalTest.runEcho(activity);
    }

    @Test
    public void detectedOsShowsOnTheHostsRow() throws Exception {
        SshServer target = TestServers.newSsh(null);
        // Commands run as real processes on this machine, so the client's OS detection gets a true
        // answer.
        target.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        start(target);
        Host host = TerminalTest.saveSshHost(target.getPort(), PASSWORD, ssh -> { });
        TerminalTest.runEcho(TerminalTest.connect(host));
        // this machine's OS, as `uname -s` reports it
        waitFor(() -> "linux".equals(App.getInstance().getHostsDBAdapter().getItemByLocalId(host.getId()).getOsName()));
        // A fresh launcher lists the saved hosts, including the stored OS name.
        SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        View row = TestServers.row((RecyclerView) launcher.findViewById(R.id.recycler_view), 1);
        LayerDrawable icon = (LayerDrawable) ((ImageView) row.findViewById(R.id.icon_image)).getDrawable();
        // Layer 1 of the row's icon must be built from the Linux OS drawable.
        assertEquals(R.drawable.ic_os_linux, shadowOf(icon.getDrawable(1)).getCreatedFromResId());
    }
}
