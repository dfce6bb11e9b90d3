// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.session.transport;

import com.server.auditor.ssh.client.app.App;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.PtyChannelConfigurationHolder;
import org.apache.sshd.common.channel.PtyMode;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;
import org.apache.sshd.common.util.security.SecurityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** An SSH shell channel, handed on to Apache MINA SSHD. */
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

    public SshTransport(String host, int port, String user, String password, String privateKey,
                        String passphrase) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.privateKey = privateKey;
        this.passphrase = passphrase;
    }

    /**
     * Connects the started client to the host as the user, offers the saved password and private
     * key (if any) and logs in; the logged-in session is returned.
     */
    public static ClientSession openSession(SshClient client, String host, int port, String user,
                                            String password, String privateKey, String passphrase)
            throws IOException {
        ClientSession session = client.connect(user, host, port).verify(TIMEOUT_SECONDS, TimeUnit.SECONDS).getSession();
        if (password != null) {
            session.addPasswordIdentity(password);
        }
        if (privateKey != null && !privateKey.isEmpty()) {
            try {
                Iterable<KeyPair> keys = SecurityUtils.loadKeyPairIdentities(session, null,
                        new ByteArrayInputStream(privateKey.getBytes(StandardCharsets.UTF_8)),
                        passphrase == null ? null : FilePasswordProvider.of(passphrase));
                for (KeyPair key : keys) {
                    session.addPublicKeyIdentity(key);
                }
            } catch (GeneralSecurityException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        session.auth().verify(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return session;
    }

    @Override
    protected void open() throws IOException {
        client = SshClient.setUpDefaultClient();
        // Only the host's own password and key are offered, not the keys of this machine's user.
        client.setKeyIdentityProvider(KeyIdentityProvider.EMPTY_KEYS_PROVIDER);
        // Every server key is accepted; the first one met for a host is recorded as a known host.
        client.setServerKeyVerifier((clientSession, remoteAddress, serverKey) -> {
            String knownHost = port == 22 ? host : "[" + host + "]:" + port;
            App.getInstance().getKnownHostsDBAdapter().addIfAbsent(knownHost, PublicKeyEntry.toString(serverKey));
            return true;
        });
        client.start();
        session = openSession(client, host, port, user, password, privateKey, passphrase);
        channel = session.createShellChannel();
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

    @Override
    protected void shutdown() {
        try {
            if (channel != null) {
                channel.close(true);
            }
            if (session != null) {
                session.close(true);
            }
        } finally {
            if (client != null) {
                client.stop();
            }
        }
    }
}
