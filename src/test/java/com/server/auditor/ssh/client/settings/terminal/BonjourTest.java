package com.server.auditor.ssh.client.settings.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.ui.suggestions.bonjour.items.HostItem;

import org.apache.sshd.server.SshServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The local-network host picker: a service the DNS-SD scan finds is listed, and a tap picks it. */
@RunWith(RobolectricTestRunner.class)
public class BonjourTest {

    @Test
    public void foundSshServiceIsListedAndATapHandsItsConnection() throws Exception {
        SshServer server = TestServers.startSsh();
        try {
            SshNavigationDrawerActivity launcher =
                    Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
            // Opened the way the host editor's hostname row opens it (HostnameEditorLayout: replace,
            // back stack); the launcher's container is main_content.
            BonjourFragment picker = new BonjourFragment();
            List<HostItem> picked = new ArrayList<>();
            picker.setSelectionCallback(picked::add);
            FragmentManager fragments = launcher.getSupportFragmentManager();
            fragments.beginTransaction().replace(R.id.main_content, picker).addToBackStack(null).commit();
            shadowOf(Looper.getMainLooper()).idle();

            // The network answers the SSH scan the way NsdManager does: found, then resolved.
            ShadowNsdManager nsd = shadowOf((NsdManager) launcher.getSystemService(Context.NSD_SERVICE));
            NsdServiceInfo found = new NsdServiceInfo();
            found.setServiceName("build box");
            found.setServiceType("_ssh._tcp.");
            nsd.getDiscoveryListeners("_ssh._tcp").get(0).onServiceFound(found);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            shadowOf(Looper.getMainLooper()).idle();
            NsdServiceInfo resolved = new NsdServiceInfo();
            resolved.setServiceName("build box");
            resolved.setServiceType("._ssh._tcp");
            resolved.setHost(InetAddress.getLoopbackAddress());
            resolved.setPort(server.getPort());
            nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
            shadowOf(Looper.getMainLooper()).idle();

            ListView list = picker.getView().findViewById(R.id.listViewWithItems);
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("build box", ((TextView) row.findViewById(R.id.header_text)).getText().toString());
            assertEquals("127.0.0.1:" + server.getPort(),
                    ((TextView) row.findViewById(R.id.footer_text)).getText().toString());

            list.performItemClick(row, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            Connection connection = picked.get(0).getConnection();
            assertEquals("127.0.0.1", connection.getHost());
            assertEquals(ConnectionType.ssh, connection.getType());
            assertEquals(Integer.valueOf(server.getPort()), connection.getSshProperties().getPort());
            assertNotSame(picker, fragments.findFragmentById(R.id.main_content));
        } finally {
            server.stop(true);
        }
    }
}
