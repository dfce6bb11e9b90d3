// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.session.transport;

import android.util.Base64;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A connection to a host through a proxy (http: CONNECT, socks4 (4a for names), socks5; with the
 * proxy identity's user and password when it has them), offered on a loopback port: the first
 * connection made to that port is joined to it. The SSH client connects there.
 */
final class ProxyTunnel {

    private static final int TIMEOUT_MILLIS = 30000;

    private ProxyTunnel() {
    }

    static InetSocketAddress open(Proxy proxy, String host, int port) throws IOException {
        Socket remote = connect(proxy, host, port);
        ServerSocket local = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        local.setSoTimeout(TIMEOUT_MILLIS);
        Thread thread = new Thread(() -> {
            try (ServerSocket server = local) {
                Socket client = server.accept();
                pipe(client.getInputStream(), remote.getOutputStream(), remote);
                pipe(remote.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                close(remote);
            }
        }, "proxy-tunnel");
        thread.setDaemon(true);
        thread.start();
        return new InetSocketAddress(local.getInetAddress(), local.getLocalPort());
    }

    private static void pipe(InputStream in, OutputStream out, Socket to) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
                // one side closed
            }
            close(to);
        }, "proxy-pipe");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static Socket connect(Proxy proxy, String host, int port) throws IOException {
        Identity identity = proxy.getIdentity();
        String user = identity != null && identity.getUsername() != null && !identity.getUsername().isEmpty()
                ? identity.getUsername() : null;
        String password = identity != null && identity.getPassword() != null ? identity.getPassword() : "";
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(proxy.getHost(), proxy.getPort()), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            if ("http".equals(proxy.getType())) {
                http(in, out, host, port, user, password);
            } else if ("socks4".equals(proxy.getType())) {
                socks4(in, out, host, port, user);
            } else if ("socks5".equals(proxy.getType())) {
                socks5(in, out, host, port, user, password);
            } else {
                throw new IOException("Unknown proxy type " + proxy.getType());
            }
            socket.setSoTimeout(0);
            return socket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    private static void http(DataInputStream in, OutputStream out, String host, int port, String user,
                             String password) throws IOException {
        String target = host + ":" + port;
        StringBuilder request = new StringBuilder("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n");
        if (user != null) {
            request.append("Proxy-Authorization: Basic ").append(Base64.encodeToString(
                    (user + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).append("\r\n");
        }
        out.write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        String status = readLine(in);
        if (!status.matches("HTTP/\\S+ 2\\d\\d.*")) {
            throw new IOException("Proxy: " + status);
        }
        while (!readLine(in).isEmpty()) {
            // the response's headers
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                throw new IOException("Proxy closed the connection");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void socks4(DataInputStream in, OutputStream out, String host, int port, String user)
            throws IOException {
        boolean numeric = host.matches("\\d+\\.\\d+\\.\\d+\\.\\d+");
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(new byte[]{4, 1, (byte) (port >> 8), (byte) port});
        request.write(numeric ? InetAddress.getByName(host).getAddress() : new byte[]{0, 0, 0, 1});
        request.write(user != null ? user.getBytes(StandardCharsets.UTF_8) : new byte[0]);
        request.write(0);
        if (!numeric) {
            request.write(host.getBytes(StandardCharsets.UTF_8));
            request.write(0);
        }
        out.write(request.toByteArray());
        byte[] reply = new byte[8];
        in.readFully(reply);
        if (reply[1] != 90) {
            throw new IOException("SOCKS4 proxy refused the connection (" + (reply[1] & 0xff) + ")");
        }
    }

    private static void socks5(DataInputStream in, OutputStream out, String host, int port, String user,
                               String password) throws IOException {
        out.write(user != null ? new byte[]{5, 2, 0, 2} : new byte[]{5, 1, 0});
        byte[] reply = new byte[2];
        in.readFully(reply);
        if (reply[1] == 2 && user != null) {
            byte[] name = user.getBytes(StandardCharsets.UTF_8);
            byte[] secret = password.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream login = new ByteArrayOutputStream();
            login.write(1);
            login.write(name.length);
            login.write(name);
            login.write(secret.length);
            login.write(secret);
            out.write(login.toByteArray());
            in.readFully(reply);
            if (reply[1] != 0) {
                throw new IOException("SOCKS5 proxy refused the user");
            }
        } else if (reply[1] != 0) {
            throw new IOException("SOCKS5 proxy accepts no offered login");
        }
        byte[] name = host.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(new byte[]{5, 1, 0, 3, (byte) name.length});
        request.write(name);
        request.write(new byte[]{(byte) (port >> 8), (byte) port});
        out.write(request.toByteArray());
        byte[] head = new byte[4];
        in.readFully(head);
        if (head[1] != 0) {
            throw new IOException("SOCKS5 proxy refused the connection (" + head[1] + ")");
        }
        int addressLength = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte();
        in.readFully(new byte[addressLength + 2]);
    }
}
