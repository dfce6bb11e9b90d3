/*
 * Checks bulk sync end to end by driving the app's real screens under Robolectric against a local
 * account server. Each test gets its own server seeded with one paid account, signs in through the
 * sign-in screen and writes rows through the app's adapters. It then triggers a sync by opening
 * the launcher and polls the stored sync time until the sync has ended. Two devices share one
 * process: TestAccounts.Device saves, wipes and restores the database file and both preference
 * stores, so the order of save, fresh and restore calls decides which device each sync runs as.
 * Assertions read both the local database and the server's stored JSON account.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.identity.ui.SwipeRefreshListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.savers.GroupSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import java.util.List;

import accountserver.AccountServer;

/** The bulk sync between two devices (two app states) through the account server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so each server's data file
     * starts from nothing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        // startPaid registers the test account, writes a paid-until time into the data file,
        // restarts the server over that file and points the app's server URL preference at it, so
        // sync is used with a paid plan.
        server = TestAccounts.startPaid(folder.getRoot());
    }

    @After
    public void stopServer() {
        // Stops this test's server; the next test starts its own.
        server.stop();
    }

    /** The launcher comes to the front: a signed-in account syncs; waits until it has ended, then closes the launcher. */
    private static void syncFromLauncher() throws InterruptedException {
        // Taken before the launcher starts, so the wait below can tell a new sync from an earlier
        // one; it is null on a device that has never synced.
        String before = TermiusStorage.getInstance().getPreferences().getString("Last Synced Time for bulk", null);
        // setup drives the launcher through create, start and resume.
        ActivityController<SshNavigationDrawerActivity> launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        // Both checks are needed: a new stored time marks a finished sync, and because the
        // in-progress flag defaults to true, a missing flag counts as still syncing.
        TestServers.waitFor(() -> {
            String now = TermiusStorage.getInstance().getPreferences().getString("Last Synced Time for bulk", null);
            return now != null && !now.equals(before) && !TermiusStorage.getInstance().getPreferences().getBoolean("sync_in_progress", true);
        });
        // Tearing the launcher down means it is not left open to reload its lists during later
        // steps, which Device.closed would otherwise have to wait out.
        launcher.pause().stop().destroy();
    }

    /**
     * Scans hosts not marked deleted for an exact address match and returns null when none
     * matches, so a deleted host reads as null.
     */
    private static HostDBModel host(String address) {
        for (HostDBModel host : App.getInstance().getHostsDBAdapter().getItemListWhichNotDeleted()) {
            if (address.equals(host.getAddress())) {
                return host;
            }
        }
        return null;
    }

    /** As the editors save them: a group with SSH settings, a host in it with an identity and key, a jump host chain, a snippet, a rule. */
    private static void saveRows() {
        App app = App.getInstance();
        // Saved first because the db host below fetches this group by the returned local id.
        long group = new GroupSaver().save(new GroupDBModel("prod", new SshProperties(), null, null));
        SshProperties ssh = new SshProperties();
        // The identity carries an SSH key, so the second device can follow host, SSH config,
        // identity and key in turn.
        ssh.setIdentity(new Identity("bob", "s3cret", new SshKeyDBModel("work key", null, "PRIVATE", "PUBLIC"), true));
        long jump = app.getHostsManager().addHost(new Host("jump.example", "jump", new SshProperties(), null, null, null, null));
        long db = app.getHostsManager().addHost(new Host("db.example", "db", ssh, null, null,
                app.getGroupDBAdapter().getItemByLocalId(group), null));
        // The chain is keyed by the db host's SSH config id and lists jump hosts as a local id
        // followed by a space.
        app.getChainHostsApiAdapter().postItem(new ChainHostsDBModel(
                app.getHostsDBAdapter().getItemByLocalId(db).getSshConfigId(), jump + " "));
        app.getSnippetApiAdapter().postItem(new SnippetDBModel("uptime", "uptime -p"));
        // A forwarding rule of type L from local port 8080 to localhost port 80, tied to the db
        // host by its local id.
        RuleDBModel rule = new RuleDBModel();
        rule.setType("L");
        rule.setHostId(db);
        rule.setLocalPort(8080);
        rule.setHost("localhost");
        rule.setRemotePort(80);
        rule.setLabel("web");
        app.getRuleApiAdapter().postItem(rule);
    }

    @Test
    public void rowsSavedOnOneDeviceReachTheOtherWithTheirLinks() throws Exception {
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        saveRows();
        syncFromLauncher();
        // Zero unsynced rows shows the server accepted every row saved above, including the
        // linking ones.
        assertEquals(0, App.getInstance().getDatabaseHelper().countUnsyncedRows());
        assertNotNull(host("db.example").getIdOnServer());
        // The server keeps the text encrypted.
        JsonObject hosts = server.account(TestAccounts.EMAIL).getAsJsonObject("data").getAsJsonObject("host_set");
        // Exactly the two hosts saved above, and no stored address keeps its plain .example
        // ending.
        assertEquals(2, hosts.size());
        for (java.util.Map.Entry<String, JsonElement> row : hosts.entrySet()) {
            assertFalse(row.getValue().getAsJsonObject().get("address").getAsString().endsWith(".example"));
        }

        // fresh wipes the database and both preference stores but keeps the server URL, acting as
        // a second install on the same account.
        TestAccounts.Device.fresh();
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        syncFromLauncher();
        App app = App.getInstance();
        HostDBModel db = host("db.example");
        assertEquals("db", db.getTitle());
        // Each link is followed by this device's local ids, so every lookup checks that server
        // references were mapped back to local rows.
        assertEquals("prod", app.getGroupDBAdapter().getItemByLocalId(db.getGroupId()).getTitle());
        SshRemoteConfigDBModel config = app.getSshConfigDBAdapter().getItemByLocalId(db.getSshConfigId());
        IdentityDBModel identity = app.getIdentityDBAdapter().getItemByLocalId(config.getIdentityId());
        assertEquals("bob", identity.getUsername());
        assertEquals("s3cret", identity.getPassword());
        assertEquals("work key", app.getSshKeyDBAdapter().getItemByLocalId(identity.getSshKeyId()).getLabel());
        List<ChainHostsDBModel> chains = app.getChainHostsDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, chains.size());
        assertEquals(db.getSshConfigId(), chains.get(0).getSshConfigId());
        // The chain must name the jump host's local id on this device, in the same id-plus-space
        // form the first device saved.
        assertEquals(host("jump.example").getIdInDatabase() + " ", chains.get(0).getChainigHosts());
        assertEquals("uptime -p", app.getSnippetDBAdapter().getItemListWhichNotDeleted().get(0).getExpression());
        RuleDBModel rule = app.getPFRulesDBAdapter().getItemListWhichNotDeleted().get(0);
        assertEquals("web", rule.getLabel());
        assertEquals(db.getIdInDatabase(), rule.getHostId());
        assertEquals(0, app.getDatabaseHelper().countUnsyncedRows());
    }

    @Test
    public void aDeletionAndAChangeTravelBothWays() throws Exception {
        App app = App.getInstance();
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        app.getHostsManager().addHost(new Host("a.example", "a", new SshProperties(), null, null, null, null));
        app.getHostsManager().addHost(new Host("b.example", "b", new SshProperties(), null, null, null, null));
        syncFromLauncher();
        // Device A's state after its first upload, kept so the test can come back to it.
        TestAccounts.Device deviceA = TestAccounts.Device.save();

        TestAccounts.Device.fresh();
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        syncFromLauncher();
        assertNotNull(host("a.example"));
        TestAccounts.Device deviceB = TestAccounts.Device.save();

        // Back on A, delete host a and push the deletion; A is saved again so the later restore
        // includes that sync.
        deviceA.restore();
        app.getHostApiAdapter().deleteItem(host("a.example"));
        syncFromLauncher();
        deviceA = TestAccounts.Device.save();

        // B pulls the deletion, then renames host b and pushes the change.
        deviceB.restore();
        syncFromLauncher();
        assertNull(host("a.example"));
        HostDBModel b = host("b.example");
        app.getHostsManager().updateHost(b.getIdInDatabase(),
                new Host("b.example", "renamed on B", new SshProperties(), null, null, null, null));
        syncFromLauncher();

        // A pulls the rename; zero unsynced rows afterwards means nothing A changed is still
        // pending either.
        deviceA.restore();
        syncFromLauncher();
        assertEquals("renamed on B", host("b.example").getTitle());
        assertEquals(0, app.getDatabaseHelper().countUnsyncedRows());
    }

    @Test
    public void historyClearAllRemovesTheServersHistory() throws Exception {
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        // History entries come in through the adapter with their status set by hand;
        // STATUS_CHANGED marks this one for upload.
        LastConnectionDbModel entry = new LastConnectionDbModel(null, "10.0.0.7", "box", "bob", 22, "ssh",
                DateTimeUtils.formatSyncDate(new Date()), null);
        entry.setStatus(SyncableModel.STATUS_CHANGED);
        App.getInstance().getLastConnectionDbAdapter().add(entry);
        syncFromLauncher();
        JsonObject data = server.account(TestAccounts.EMAIL).getAsJsonObject("data");
        // One history row on the server and one locally confirm the entry went up before it is
        // cleared.
        assertEquals(1, data.getAsJsonObject("history_set").size());
        assertEquals(1, App.getInstance().getFullHistoryDbAdapter().getFullItemsList().size());

        ActivityController<SshNavigationDrawerActivity> controller = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        SshNavigationDrawerActivity launcher = controller.get();
        // Opens the history section from the drawer; idling the main looper runs the queued UI
        // work before the menu is used.
        launcher.findViewById(R.id.nav_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops dialogs left from earlier steps, so the wait below sees only the confirmation
        // opened by this menu click.
        ShadowAlertDialog.reset();
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.clear_all_connections));
        TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing must reach the server first; the local table is checked only after the server's
        // history set is empty.
        TestServers.waitFor(() -> server.account(TestAccounts.EMAIL).getAsJsonObject("data")
                .getAsJsonObject("history_set").size() == 0);
        assertTrue(App.getInstance().getFullHistoryDbAdapter().getFullItemsList().isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void pullToRefreshInIdentitiesSyncsAndEndsWithIt() throws Exception {
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        // Saved before the launcher opens, so the launcher's own sync uploads it.
        App.getInstance().getIdentityApiAdapter().postItem(new IdentityDBModel("carol", "pw", "ops", true));
        SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // Waiting for that first sync to end means the pull-to-refresh below starts a sync of its
        // own.
        TestServers.waitFor(() -> !TermiusStorage.getInstance().getPreferences().getBoolean("sync_in_progress", true)
                && App.getInstance().getDatabaseHelper().countUnsyncedRows() == 0);
        // Added after the first sync, so only the refresh can bring the server's identity count to
        // 2.
        App.getInstance().getIdentityApiAdapter().postItem(new IdentityDBModel("dave", "pw", "dev", true));
        launcher.findViewById(R.id.nav_identities).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) launcher.findViewById(R.id.swipeRefreshLayout);
        // The spinner is turned on by hand as a swipe would, then the shared listener is called
        // directly; the wait needs both the upload and the spinner turned off.
        refresh.setRefreshing(true);
        SwipeRefreshListener.INSTANCE.onRefresh();
        TestServers.waitFor(() -> server.account(TestAccounts.EMAIL).getAsJsonObject("data")
                .getAsJsonObject("identity_set").size() == 2 && !refresh.isRefreshing());
    }

    @Test
    public void aPasswordChangeKeepsTheSyncedRowsReadableWithTheNewPassword() throws Exception {
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        App.getInstance().getHostsManager().addHost(new Host("db.example", "db", new SshProperties(), null, null, null, null));
        syncFromLauncher();
        // The form gets the current password once and the new one twice, as entry and
        // confirmation.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.current_password)).setText(TestAccounts.PASSWORD);
        ((EditText) change.findViewById(R.id.new_password)).setText("a new long passphrase");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("a new long passphrase");
        change.findViewById(R.id.change_password_button).performClick();
        // The screen finishing marks the change as done.
        TestServers.waitFor(change::isFinishing);

        TestAccounts.Device.fresh();
        // A fresh device that knows only the new password must still read the host title synced
        // before the change.
        TestAccounts.signIn(TestAccounts.EMAIL, "a new long passphrase");
        syncFromLauncher();
        assertEquals("db", host("db.example").getTitle());
    }
}
