/*
 * Drives the DigitalOcean import through the app's screens against a locally started
 * DigitalOceanServer and a registered account. setUp gives the server two tokens and stores its
 * URL under the "do_api_endpoint" preference, so the import screen's requests reach it; tearDown
 * stops both servers. Each test reaches the import screen through Ec2ImportTest.openImport, types
 * a token and clicks import. One test then checks the listed droplets and the saved hosts; the
 * other checks the error shown on the token field.
 */
package com.server.auditor.ssh.client.iaas.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import accountserver.AccountServer;
import doserver.DigitalOceanServer;

/**
 * The account screen's DigitalOcean import row: an API token lists the account's droplets on the
 * DigitalOcean replacement; they are saved as hosts of the group "DigitalOcean".
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalOceanImportTest {

    /**
     * Account server holding the registered user; openImport signs in as that user, so the server
     * must be running before any screen opens.
     */
    private AccountServer accounts;
    private DigitalOceanServer digitalOcean;

    @Before
    public void setUp() throws Exception {
        accounts = TestAccounts.start(null);
        TestAccounts.register(accounts, TestAccounts.EMAIL, TestAccounts.PASSWORD);
        // Port 0 lets the server take any free port; url() then reports the address it actually
        // uses.
        digitalOcean = DigitalOceanServer.start(0);
        digitalOcean.addToken("do-token");
        // A second valid token owns droplets that the first token's listing must not include.
        digitalOcean.addToken("other-token");
        // commit() writes synchronously, so the endpoint is stored before any screen reads it.
        TermiusStorage.getInstance().getPreferences().edit().putString("do_api_endpoint", digitalOcean.url()).commit();
    }

    @After
    public void tearDown() {
        digitalOcean.stop();
        accounts.stop();
    }

    /** The replacement lists a droplet's private address first, then the public one. */
    private static String publicAddress(JsonObject droplet) {
        // get(1) takes the second v4 entry as the public address; a droplet with fewer than two v4
        // entries would throw here.
        return droplet.getAsJsonObject("networks").getAsJsonArray("v4").get(1).getAsJsonObject().get("ip_address").getAsString();
    }

    @Test
    public void dropletsOfTheTokenBecomeHostsOfTheGroup() throws Exception {
        // Droplets are created before the screen opens, so the first listing already contains
        // them.
        String web = publicAddress(digitalOcean.createDroplet("do-token", "web", "ams3", Arrays.asList("prod", "www")));
        String db = publicAddress(digitalOcean.createDroplet("do-token", "db", "fra1", Collections.emptyList()));
        // Owned by the other token, so a count of 2 shows the listing is limited to the typed
        // token's droplets.
        digitalOcean.createDroplet("other-token", "elsewhere", "nyc1", Collections.emptyList());

        Activity screen = Ec2ImportTest.openImport(R.id.importDigitalOceanLinLay, "action_do");
        ((EditText) screen.findViewById(R.id.editForDoToken)).setText("do-token");
        screen.findViewById(R.id.import_button).performClick();

        // Import results arrive off the main thread, and the list view exists only once they do,
        // so the test polls for it.
        TestServers.waitFor(() -> screen.findViewById(R.id.imported_hosts_list) != null);
        ListView found = screen.findViewById(R.id.imported_hosts_list);
        assertEquals(2, found.getCount());
        // A row reads name, public address in parentheses, then the tags joined by ", " on a
        // second line.
        assertEquals("web (" + web + ")\nprod, www", String.valueOf(found.getAdapter().getItem(0)));
        screen.findViewById(R.id.save_hosts_button).performClick();

        // Each host is flattened to "alias@address in group" and the list is sorted, so the order
        // of the database query does not matter.
        List<String> saved = new ArrayList<>();
        for (Host host : App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter()) {
            saved.add(host.getAlias() + "@" + host.getHost() + " in " + host.getGroup().getTitle());
        }
        Collections.sort(saved);
        assertEquals(Arrays.asList("db@" + db + " in DigitalOcean", "web@" + web + " in DigitalOcean"), saved);
        // Saving finishes the screen with RESULT_OK and a message that counts the saved hosts.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("2 hosts saved", shadowOf(screen).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void emptyAndUnknownTokensAreRefusedOnTheForm() throws Exception {
        Activity screen = Ec2ImportTest.openImport(R.id.importDigitalOceanLinLay, "action_do");
        EditText token = screen.findViewById(R.id.editForDoToken);
        // With the field empty, the required-field error is set synchronously, before any request,
        // so no wait is needed.
        screen.findViewById(R.id.import_button).performClick();
        assertEquals(screen.getString(R.string.required_field), String.valueOf(token.getError()));
        token.setText("unknown-token");
        screen.findViewById(R.id.import_button).performClick();
        // The server rejects the unknown token asynchronously, hence the wait for the error.
        TestServers.waitFor(() -> token.getError() != null);
        assertEquals(screen.getString(R.string.do_token_refused), token.getError().toString());
        // Neither attempt stores a host.
        assertTrue(App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter().isEmpty());
    }
}
