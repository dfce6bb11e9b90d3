/*
 * Builds ssh, mosh and telnet URIs from host, login and port, and judges hosts and logins by
 * whether such a URI can be built. The builders return null instead of throwing when the host is
 * empty, when the parts don't form a valid URI, or when the result has no host. The validity
 * checks build a throwaway ssh URI and test it.
 */
package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

import timber.log.Timber;

public class ConnectionUri {

    private static final int SSH_PORT = 22;

    private static URI buildConnectionUri(String connectionType,
                                          String host,
                                          String userInfo,
                                          Integer port,
                                          int defaultPort) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        port = (port == null || port == 0) ? defaultPort : port;

        try {
            // The multi-argument URI constructor quotes characters such as "@" and ":" in the
            // login itself, and getUserInfo() gives them back decoded.
            final String encodedUserInfo = TextUtils.isEmpty(userInfo) ? null : userInfo;
            // The host must form a server-based authority, otherwise the constructor throws
            // URISyntaxException, which becomes null below.
            final URI uri = new URI(connectionType, encodedUserInfo, host, port, null, null, null);

            final String targetHost = uri.getHost();
            if (TextUtils.isEmpty(targetHost)) {
                Timber.d("makeUri() called with: host = [%s], port = [%d]", host, port);
                Timber.e("uri.getHost() is empty!");
                return null;
            }

            return uri;
        } catch (URISyntaxException exe) {
            Timber.e(exe);
            return null;
        }

    }

    public static boolean isValidHost(String userHost) {
        URI uri = sshUri("root", userHost, SSH_PORT);

        return uri != null && !TextUtils.isEmpty(uri.getHost());
    }

    public static URI moshUri(String host,
                              String login,
                              Integer port) {
        return buildConnectionUri("mosh", host, login, port, SSH_PORT);
    }

    /**
     * Takes the login first, whereas moshUri and telnetUri take the host first.
     */
    public static URI sshUri(String login,
                             String host,
                             Integer port) {
        return buildConnectionUri("ssh", host, login, port, SSH_PORT);
    }

    public static URI telnetUri(String host,
                                String login,
                                Integer port) {
        return buildConnectionUri("telnet", host, login, port, 23);
    }

    public static boolean isValidConnectionUri(URI uri) {
        return isValidHost(uri.getHost()) && isLocalhostValid(uri.getUserInfo());
    }

    /**
     * Only the login is tested, against a fixed host and port; a null or empty login is left out
     * of the URI and so passes.
     */
    public static boolean isLocalhostValid(String login) {
        URI endpoint = sshUri(login, "localhost", SSH_PORT);
        return endpoint != null && !TextUtils.isEmpty(endpoint.getHost());
    }


}
