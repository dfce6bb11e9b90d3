// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.session.transport;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.proxy.Proxy;

import org.apache.sshd.agent.local.AgentImpl;
import org.apache.sshd.agent.local.LocalAgentFactory;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.auth.keyboard.UserInteraction;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.PtyChannelConfigurationHolder;
import org.apache.sshd.common.channel.PtyMode;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.core.CoreModuleProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * An SSH shell channel, handed on to Apache MINA SSHD: reached through the jump hosts in order
 * (each next one through a port the one before forwards) and the first connection through the
 * proxy, if any; with the environment variables, agent forwarding and keep-alive given.
 */
public class SshTransport extends SessionTransport {

    private static final long TIMEOUT_SECONDS = 30;

    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final String privateKey;
    private final String passphrase;
    private SshClient client;
    private ClientSession session;
    private ChannelShell channel;
    private List<SshTransport> jumpHosts = Collections.emptyList();
    private Proxy proxy;
    private Map<String, String> environment = Collections.emptyMap();
    private List<String[]> agentKeys;
    private int keepAliveInterval;
    private int keepAliveMaxCount;
    /** The sessions to the jump hosts and the host, in order. */
    private final List<ClientSession> route = new ArrayList<>();
    /** The known-host name of the server being connected to. */
    private volatile String knownHost;
    /** The host name of the server being connected to, as its password prompt shows it. */
    private volatile String loginHost;

    public SshTransport(String host, int port, String user, String password, String privateKey,
                        String passphrase) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.privateKey = privateKey;
        this.passphrase = passphrase;
    }

    /** The host is reached through these, in order; each is logged in to with its own settings. */
    public void setJumpHosts(List<SshTransport> jumpHosts) {
        this.jumpHosts = jumpHosts;
    }

    /** The first connection goes through this proxy (null: none). */
    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /** Set on the shell channel. */
    public void setEnvironment(Map<String, String> environment) {
        this.environment = environment;
    }

    /**
     * Agent forwarding: the server's agent requests are answered with these keys (key text,
     * passphrase); keys that cannot be read are left out.
     */
    public void setAgentKeys(List<String[]> agentKeys) {
        this.agentKeys = agentKeys;
    }

    /** A keep-alive request every interval seconds (0: none); maxCount unanswered ones end the session. */
    public void setKeepAlive(int interval, int maxCount) {
        keepAliveInterval = interval;
        keepAliveMaxCount = maxCount;
    }

    /**
     * The server's OS ("linux", "macos", "windows") from the system name it reports, or null when
     * it does not say (or runs no commands).
     */
    public String detectOs() {
        try {
            String name = session.executeRemoteCommand("uname -s").trim().toLowerCase(Locale.ROOT);
            return name.startsWith("linux") ? "linux" : name.startsWith("darwin") ? "macos"
                    : name.matches("(mingw|cygwin|msys|windows).*") ? "windows" : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Iterable<KeyPair> loadKeys(ClientSession session, String privateKey, String passphrase)
            throws IOException {
        try {
            return SecurityUtils.loadKeyPairIdentities(session, null,
                    new ByteArrayInputStream(privateKey.getBytes(StandardCharsets.UTF_8)),
                    passphrase == null ? null : FilePasswordProvider.of(passphrase));
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Connects the started client to the host as the user, offers the saved password and private
     * key (if any) and logs in; the logged-in session is returned. A client that asks the user
     * (its UserInteraction) waits as long as the server lets it.
     */
    public static ClientSession openSession(SshClient client, String host, int port, String user,
                                            String password, String privateKey, String passphrase)
            throws IOException {
        ClientSession session = client.connect(user, host, port).verify(TIMEOUT_SECONDS, TimeUnit.SECONDS).getSession();
        if (password != null && !password.isEmpty()) {
            session.addPasswordIdentity(password);
        }
        if (privateKey != null && !privateKey.isEmpty()) {
            for (KeyPair key : loadKeys(session, privateKey, passphrase)) {
                session.addPublicKeyIdentity(key);
            }
        }
        if (client.getUserInteraction() != null) {
            session.auth().verify();
        } else {
            session.auth().verify(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        return session;
    }

    @Override
    protected void open() throws IOException {
        client = SshClient.setUpDefaultClient();
        // Only the host's own password and key are offered, not the keys of this machine's user.
        client.setKeyIdentityProvider(KeyIdentityProvider.EMPTY_KEYS_PROVIDER);
        // Every server key is accepted; the first one met for a host is recorded as a known host.
        client.setServerKeyVerifier((clientSession, remoteAddress, serverKey) -> {
            App.getInstance().getKnownHostsDBAdapter().addIfAbsent(knownHost, PublicKeyEntry.toString(serverKey));
            return true;
        });
        if (keepAliveInterval > 0) {
            CoreModuleProperties.HEARTBEAT_INTERVAL.set(client, Duration.ofSeconds(keepAliveInterval));
            CoreModuleProperties.HEARTBEAT_NO_REPLY_MAX.set(client, keepAliveMaxCount);
        }
        if (prompter != null) {
            client.setUserInteraction(new TerminalLogin());
        }
        if (agentKeys != null) {
            AgentImpl agent = new AgentImpl();
            for (String[] key : agentKeys) {
                try {
                    for (KeyPair pair : loadKeys(null, key[0], key[1])) {
                        agent.addIdentity(pair, "");
                    }
                } catch (IOException | RuntimeException unreadable) {
                    // a key that cannot be read is not offered
                }
            }
            client.setAgentFactory(new LocalAgentFactory(agent));
        }
        client.start();
        List<SshTransport> hops = new ArrayList<>(jumpHosts);
        hops.add(this);
        for (SshTransport hop : hops) {
            InetSocketAddress address = InetSocketAddress.createUnresolved(hop.host, hop.port);
            if (session != null) {
                SshdSocketAddress forwarded = session.startLocalPortForwarding(
                        new SshdSocketAddress("127.0.0.1", 0), new SshdSocketAddress(hop.host, hop.port));
                address = new InetSocketAddress(forwarded.getHostName(), forwarded.getPort());
            } else if (proxy != null) {
                address = ProxyTunnel.open(proxy, hop.host, hop.port);
            }
            knownHost = hop.port == 22 ? hop.host : "[" + hop.host + "]:" + hop.port;
            loginHost = hop.host;
            String user = (hop.user == null || hop.user.isEmpty()) && prompter != null
                    ? prompter.ask("login as: ", true) : hop.user;
            session = openSession(client, address.getHostString(), address.getPort(), user, hop.password,
                    hop.privateKey, hop.passphrase);
            route.add(session);
        }
        channel = session.createShellChannel();
        channel.setAgentForwarding(agentKeys != null);
        for (Map.Entry<String, String> variable : environment.entrySet()) {
            channel.setEnv(variable.getKey(), variable.getValue());
        }
        channel.setPtyType("xterm");
        // Enter sends a carriage return, which the remote tty turns into a line feed.
        Map<PtyMode, Integer> modes = new EnumMap<>(PtyMode.class);
        modes.putAll(PtyChannelConfigurationHolder.DEFAULT_PTY_MODES);
        modes.put(PtyMode.ICRNL, 1);
        modes.put(PtyMode.ONLCR, 1);
        channel.setPtyModes(modes);
        channel.setRedirectErrorStream(true);
        channel.open().verify(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        input = channel.getInvertedOut();
        output = channel.getInvertedIn();
    }

    /**
     * When no saved password logs in, the terminal asks for one (and for the server's own
     * keyboard-interactive prompts); nothing typed is kept.
     */
    private class TerminalLogin implements UserInteraction {
        @Override
        public String resolveAuthPasswordAttempt(ClientSession session) {
            return prompter.ask(session.getUsername() + "@" + loginHost + "'s password: ", false);
        }

        @Override
        public String[] interactive(ClientSession session, String name, String instruction, String lang,
                                    String[] prompts, boolean[] echo) {
            String[] answers = new String[prompts.length];
            for (int i = 0; i < prompts.length; i++) {
                answers[i] = prompter.ask(prompts[i], echo[i]);
                if (answers[i] == null) {
                    return null;
                }
            }
            return answers;
        }

        @Override
        public String getUpdatedPassword(ClientSession session, String prompt, String lang) {
            return null;
        }
    }

    @Override
    protected void shutdown() {
        try {
            if (channel != null) {
                channel.close(true);
            }
            for (int i = route.size() - 1; i >= 0; i--) {
                route.get(i).close(true);
            }
        } finally {
            if (client != null) {
                client.stop();
            }
        }
    }
}
