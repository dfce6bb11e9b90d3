// A replacement for the terminal library, which is not available; written from its callers.
package com.crystalnix.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

import lib.terminal.core.session.transport.SshTransport;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;
import org.apache.sshd.common.util.net.SshdSocketAddress;

import java.io.IOException;

/**
 * One port forwarding rule carried by an SSH session of its host, through Apache MINA SSHD: a
 * local rule listens on this device's bound address and local port and reaches host:remote port
 * from the server; a remote rule listens on the server's bound address and local port and reaches
 * host:remote port from this device; a dynamic rule is a SOCKS proxy on the bound address and
 * local port.
 */
class PortForwardingSession {

    static final String LOCAL_RULE_TYPE = "Local Rule";
    static final String REMOTE_RULE_TYPE = "Remote Rule";
    static final String DYNAMIC_RULE_TYPE = "Dynamic Rule";

    private final RuleDBModel rule;
    private SshClient client;
    private ClientSession session;

    PortForwardingSession(RuleDBModel rule) {
        this.rule = rule;
    }

    void open(String host, int port, String user, String password, String privateKey,
              String passphrase) throws IOException {
        client = SshClient.setUpDefaultClient();
        client.setKeyIdentityProvider(KeyIdentityProvider.EMPTY_KEYS_PROVIDER);
        client.start();
        try {
            session = SshTransport.openSession(client, host, port, user, password, privateKey, passphrase);
            forward();
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    private void forward() throws IOException {
        SshdSocketAddress bound = new SshdSocketAddress(boundHost(), rule.getLocalPort());
        if (DYNAMIC_RULE_TYPE.equals(rule.getType())) {
            session.startDynamicPortForwarding(bound);
        } else if (REMOTE_RULE_TYPE.equals(rule.getType())) {
            session.startRemotePortForwarding(bound, new SshdSocketAddress(rule.getHost(), rule.getRemotePort()));
        } else {
            session.startLocalPortForwarding(bound, new SshdSocketAddress(rule.getHost(), rule.getRemotePort()));
        }
    }

    /** "*" binds every address. */
    private String boundHost() {
        String address = rule.getBoundAddress();
        if (address == null || address.isEmpty()) {
            return SshdSocketAddress.LOCALHOST_IPV4;
        }
        return "*".equals(address) ? SshdSocketAddress.IPV4_ANYADDR : address;
    }

    void close() {
        try {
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
