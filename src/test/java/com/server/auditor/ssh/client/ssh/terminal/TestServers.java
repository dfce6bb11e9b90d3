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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Collections;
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
        server.start();
        return server;
    }

    /** A Telnet server with no options: each connection gets a /bin/sh of its own. */
    public static ServerSocket startTelnet() throws IOException {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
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
