package com.server.auditor.ssh.client.ssh.terminal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** SSH (with SFTP when given a root) and Telnet servers on 127.0.0.1 for the tests, each running /bin/sh. */
public final class TestServers {

    public static final String USER = "alice";
    public static final String PASSWORD = "secret";

    private TestServers() {
    }

    public static SshServer startSsh() throws IOException {
        return startSsh(null);
    }

    /** With a root, the server also serves SFTP, its file system being that folder. */
    public static SshServer startSsh(Path sftpRoot) throws IOException {
        SshServer server = newSsh(sftpRoot);
        server.start();
        return server;
    }

    /** The server startSsh starts, for a test to add to before starting it. */
    public static SshServer newSsh(Path sftpRoot) {
        SshServer server = SshServer.setUpDefaultServer();
        if (sftpRoot != null) {
            server.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot));
            server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        }
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh"));
        return server;
    }

    public static ServerSocket startTelnet() throws IOException {
        return startTelnet(null, null);
    }

    /**
     * A Telnet server with no options: each connection gets a /bin/sh of its own; with a user, only
     * once it answered "login: " and "Password: " with that user and password (then "Welcome").
     */
    public static ServerSocket startTelnet(String user, String password) throws IOException {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    if (user != null && !(ask(socket, "login: ").equals(user) & ask(socket, "Password: ").equals(password))) {
                        socket.close();
                        continue;
                    } else if (user != null) {
                        socket.getOutputStream().write("Welcome\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                    Process shell = new ProcessBuilder("/bin/sh").redirectErrorStream(true).start();
                    pipe(socket.getInputStream(), shell.getOutputStream());
                    pipe(shell.getInputStream(), socket.getOutputStream());
                }
            } catch (IOException closed) {
                // server closed
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    /** Prints the prompt and reads the line typed (up to CR LF). */
    private static String ask(Socket socket, String prompt) throws IOException {
        socket.getOutputStream().write(prompt.getBytes(StandardCharsets.UTF_8));
        return readLine(socket.getInputStream());
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n' && c >= 0; c = in.read()) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    /**
     * An HTTP proxy: each request's lines go to the list, then the connection is joined to the
     * address its CONNECT names.
     */
    public static ServerSocket startHttpProxy(List<String> requests) throws IOException {
        return startProxy(client -> {
            InputStream in = client.getInputStream();
            String target = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                requests.add(line);
                target = target == null ? line.split(" ")[1] : target;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            return new Socket("127.0.0.1", Integer.parseInt(target.substring(target.lastIndexOf(':') + 1)));
        });
    }

    /** A SOCKS5 proxy that takes only this user and password, then joins the address asked for (kept in the list). */
    public static ServerSocket startSocks5Proxy(String user, String password, List<String> requests) throws IOException {
        return startProxy(client -> {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            in.readFully(new byte[in.readUnsignedShort() & 0xff]); // version, then the offered logins
            out.write(new byte[]{5, 2});
            in.readByte();
            byte[] name = new byte[in.readUnsignedByte()];
            in.readFully(name);
            byte[] secret = new byte[in.readUnsignedByte()];
            in.readFully(secret);
            boolean ok = new String(name, StandardCharsets.UTF_8).equals(user) && new String(secret, StandardCharsets.UTF_8).equals(password);
            out.write(new byte[]{1, (byte) (ok ? 0 : 1)});
            byte[] head = new byte[5]; // version, connect, reserved, a name (3), its length
            in.readFully(head);
            byte[] host = new byte[head[4]];
            in.readFully(host);
            int port = in.readUnsignedShort();
            requests.add(new String(host, StandardCharsets.UTF_8) + ":" + port);
            out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            return ok ? new Socket(new String(host, StandardCharsets.UTF_8), port) : null;
        });
    }

    interface Handshake {
        /** Reads the client's request and answers it: the connection to join it to (null: none). */
        Socket answer(Socket client) throws IOException;
    }

    private static ServerSocket startProxy(Handshake handshake) throws IOException {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    Socket upstream = handshake.answer(client);
                    if (upstream == null) {
                        client.close();
                        continue;
                    }
                    relay(client, upstream);
                    relay(upstream, client);
                }
            } catch (IOException closed) {
                // server closed
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    private static void relay(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.close();
            } catch (IOException ignored) {
                // one side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static void pipe(InputStream in, OutputStream out) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // the shell reads lines ending in \n; a terminal sends \r
                    for (int i = 0; i < n; i++) {
                        if (buffer[i] == '\r') buffer[i] = '\n';
                    }
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
                // one side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The row at the position, once the list shows it (its items load in the background). */
    public static View row(RecyclerView recycler, int position) {
        View[] row = new View[1];
        try {
            waitFor(() -> {
                recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                recycler.layout(0, 0, 1000, 4000);
                RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
                row[0] = holder != null ? holder.itemView : null;
                return row[0] != null;
            });
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return row[0];
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
