/*
 * Tests the EC2 import screen against a locally started AwsServer and a registered account, and
 * supplies openImport, the navigation path that DigitalOceanImportTest reuses. setUp adds one key
 * pair and stores the server's URL under "aws_ec2_endpoint" so the screen's requests go there. The
 * success test runs instances in two regions, picks one region in a dialog, unchecks one listed
 * instance and checks that only the other is saved. The failure test checks that a wrong secret
 * puts an error on the access-key field.
 */
package com.server.auditor.ssh.client.iaas.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import accountserver.AccountServer;
import awsserver.AwsServer;

/**
 * The account screen's EC2 import row: keys and a region list the account's instances on the
 * EC2 replacement; the chosen ones are saved as hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class Ec2ImportTest {

    private AccountServer accounts;
    private AwsServer aws;

    @Before
    public void setUp() throws Exception {
        accounts = TestAccounts.start(null);
        TestAccounts.register(accounts, TestAccounts.EMAIL, TestAccounts.PASSWORD);
        // Port 0 gives a free port; url() reports it for the preference below.
        aws = AwsServer.start(0);
        // The only credentials the server accepts; the failure test uses the same access key with
        // another secret.
        aws.addKeyPair("AKIDEC2", "ec2-secret");
        TermiusStorage.getInstance().getPreferences().edit().putString("aws_ec2_endpoint", aws.url()).commit();
    }

    @After
    public void tearDown() {
        aws.stop();
        accounts.stop();
    }

    /** Signed in, the drawer's Account entry, then the import row (its action): the import screen. */
    static Activity openImport(int row, String action) throws Exception {
        // Signs in as the registered user before any activity is built.
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        // setup() runs create, start and resume, so the drawer's views exist when clicked.
        SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        launcher.findViewById(R.id.nav_account).performClick();
        // The account activity is built from the intent the drawer actually started.
        UserProfileActivity account = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Runs work posted during setup before the row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        account.findViewById(row).performClick();
        // The row starts the import for a result; the asserted action ("action_aws" or
        // "action_do") tells which import the screen is asked for.
        ShadowActivity.IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // CloudServersActivity receives the same intent, so it opens in the mode that action
        // selects.
        Activity screen = Robolectric.buildActivity(CloudServersActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void instancesOfTheRegionBecomeHostsOfTheGroup() throws Exception {
        // The instance tagged Name=web is the one listed as "web" and saved with alias web.
        Map<String, String> web = new LinkedHashMap<>();
        web.put("env", "prod");
        web.put("Name", "web");
        aws.runInstance("AKIDEC2", "eu-west-1", "10.1.2.3", web);
        Map<String, String> db = new LinkedHashMap<>();
        db.put("role", "db");
        aws.runInstance("AKIDEC2", "eu-west-1", "10.1.2.4", db);
        // An instance in another region; the count of 2 below shows only the chosen region is
        // listed.
        aws.runInstance("AKIDEC2", "us-east-1", "10.9.9.9", new LinkedHashMap<>());

        Activity screen = openImport(R.id.importAWSLinLay, "action_aws");
        ((EditText) screen.findViewById(R.id.editForAccessKey)).setText("AKIDEC2");
        ((EditText) screen.findViewById(R.id.editForSecretKey)).setText("ec2-secret");
        // The region row opens a list dialog; the item index is looked up in the RegionArray
        // resource rather than hard-coded.
        screen.findViewById(R.id.regionLayout).performClick();
        android.app.AlertDialog regions = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        String[] ids = screen.getResources().getStringArray(R.array.RegionArray);
        shadowOf(regions).clickOnItem(java.util.Arrays.asList(ids).indexOf("eu-west-1"));
        screen.findViewById(R.id.import_button).performClick();

        // Results arrive asynchronously; the list view exists only once they do.
        TestServers.waitFor(() -> screen.findViewById(R.id.imported_hosts_list) != null);
        ListView found = screen.findViewById(R.id.imported_hosts_list);
        assertEquals(2, found.getCount());
        // Row 0 is the instance tagged Name=web, followed by its address in parentheses.
        assertTrue(String.valueOf(found.getAdapter().getItem(0)).startsWith("web (10.1.2.3)"));
        // the second one is not wanted
        found.setItemChecked(1, false);
        // Only checked rows are saved.
        screen.findViewById(R.id.save_hosts_button).performClick();

        List<String> saved = new ArrayList<>();
        for (Host host : App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter()) {
            saved.add(host.getAlias() + "@" + host.getHost() + " in " + host.getGroup().getTitle());
        }
        // One host in group "AWS": the unchecked instance and the other region's instance are
        // absent.
        assertEquals(java.util.Collections.singletonList("web@10.1.2.3 in AWS"), saved);
        // Saving finishes the screen and returns RESULT_OK with the count, here "1 hosts saved".
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1 hosts saved", result.getStringExtra("message"));
    }

    @Test
    public void refusedKeysAreMarkedOnTheForm() throws Exception {
        Activity screen = openImport(R.id.importAWSLinLay, "action_aws");
        ((EditText) screen.findViewById(R.id.editForAccessKey)).setText("AKIDEC2");
        ((EditText) screen.findViewById(R.id.editForSecretKey)).setText("wrong");
        // The server refuses the secret asynchronously, so the test waits for the field error.
        screen.findViewById(R.id.import_button).performClick();
        EditText access = screen.findViewById(R.id.editForAccessKey);
        TestServers.waitFor(() -> access.getError() != null);
        // The error appears on the access-key field even though only the secret differs.
        assertEquals(screen.getString(R.string.error_wrong_access_secret), access.getError().toString());
        // No host is stored after the refusal.
        assertTrue(App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter().isEmpty());
    }
}
