/*
 * Checks that a port-knocking run against a TCP port with nothing listening still counts that port
 * as knocked and then finishes. A Recorder callback turns every progress, finish and error call
 * into a string. The test starts a knock through TerminalConnectionManager, waits for "finished"
 * and compares the whole list, so an extra progress line or an error fails it.
 */
package com.server.auditor.ssh.client.knocking;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertEquals;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.models.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The knock engine (a run's order is tested from the list, in fragments.snippets.PortKnockingTest). */
@RunWith(RobolectricTestRunner.class)
public class PortKnockerTest {

    /**
     * Keeps events in call order so the assertion can check their sequence as well as their
     * content.
     */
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
    public void aClosedPortStillCountsAsKnocked() throws Exception {
        int closed;
        // Binding to port 0 lets the system pick a free local port; closing the socket at the end
        // of the try leaves that port with no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        Recorder recorder = new Recorder();
        // The knock sequence is the string form "port:protocol", here one entry, so the expected
        // progress is 1/1.
        TerminalConnectionManager.portKnocking(new Host("127.0.0.1"), closed + ":TCP", recorder);
        waitFor(() -> recorder.events.contains("finished"));
        assertEquals(List.of("TCP 1/1", "finished"), recorder.events);
    }
}
