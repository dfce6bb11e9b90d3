package com.server.auditor.ssh.client.knocking;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertEquals;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.models.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The knock engine: real TCP connections and UDP datagrams to local ports, in the sequence's order. */
@RunWith(RobolectricTestRunner.class)
public class PortKnockerTest {

    private final List<Closeable> servers = new ArrayList<>();
    private final List<Integer> knocked = Collections.synchronizedList(new ArrayList<>());

    @After
    public void tearDown() throws IOException {
        for (Closeable server : servers) server.close();
    }

    private int tcpPort() throws IOException {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        servers.add(server);
        listen(() -> {
            server.accept().close();
            knocked.add(server.getLocalPort());
        });
        return server.getLocalPort();
    }

    private int udpPort() throws IOException {
        DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        servers.add(server);
        listen(() -> {
            server.receive(new DatagramPacket(new byte[16], 16));
            knocked.add(server.getLocalPort());
        });
        return server.getLocalPort();
    }

    private interface Io {
        void run() throws IOException;
    }

    private static void listen(Io once) {
        Thread thread = new Thread(() -> {
            try {
                once.run();
            } catch (IOException closed) {
                // the test ended
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static class Recorder extends PortKnocker.ExecutionCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onProgress(ExecutionResult result, int knockedCount, int totalCount) {
            events.add(result + " " + knockedCount + "/" + totalCount);
        }

        @Override
        public void onFinished() {
            events.add("finished");
        }

        @Override
        public void onError(Throwable throwable) {
            events.add("error");
        }
    }

    @Test
    public void knocksThePortsInOrder() throws Exception {
        int first = tcpPort();
        int second = udpPort();
        int third = tcpPort();
        Recorder recorder = new Recorder();
        Host host = new Host("127.0.0.1");
        TerminalConnectionManager.portKnocking(host, third + ":TCP, 100:P," + second + ":udp,100:P," + first, recorder);
        waitFor(() -> recorder.events.contains("finished"));

        assertEquals(List.of(third, second, first), knocked);
        assertEquals(List.of("TCP 1/5", "Pause 2/5", "UDP 3/5", "Pause 4/5", "TCP 5/5", "finished"), recorder.events);
    }

    @Test
    public void aClosedPortStillCountsAsKnocked() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        Recorder recorder = new Recorder();
        TerminalConnectionManager.portKnocking(new Host("127.0.0.1"), closed + ":TCP", recorder);
        waitFor(() -> recorder.events.contains("finished"));
        assertEquals(List.of("TCP 1/1", "finished"), recorder.events);
    }
}
