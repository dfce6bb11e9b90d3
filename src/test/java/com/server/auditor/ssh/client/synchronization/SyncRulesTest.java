/*
 * Tests the rules the bulk sync follows against the app database. They cover building an upload
 * request, applying a server response, refusing to sync an unpaid account, and marking a history
 * entry deleted. Before each test, fixed salts and encryption and HMAC keys are stored in
 * TermiusStorage, and a SyncCrypto and a BulkApiAdapter are built over the writable database. The
 * request fields therefore come out encrypted, and response fields are read back with the same
 * keys. The account test runs against a local AccountServer and stops it in a finally block.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.EncryptedFieldProcessor;
import com.server.auditor.ssh.client.crypto.SecretKeyStore;
import com.server.auditor.ssh.client.crypto.SyncCrypto;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.savers.GroupSaver;
import com.server.auditor.ssh.client.utils.sync.SyncHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import accountserver.AccountServer;

/** The rules the bulk sync rests on. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    /**
     * Uses the keys stored before each test; the tests use it to build server fields and to read
     * request fields.
     */
    private SyncCrypto crypto;
    /**
     * Builds requests from the database and applies responses to it, sending fields through a
     * processor that uses crypto.
     */
    private BulkApiAdapter bulk;

    /** The account's salts and keys, as a sign-in leaves them. */
    @Before
    public void accountKeys() {
        // The salts and both keys are stored before SyncCrypto and the adapter are created.
        TermiusStorage storage = TermiusStorage.getInstance();
        storage.getKeyValueStorage().putBytes("api_salt", new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        storage.getKeyValueStorage().putBytes("api_hmac_salt", new byte[]{8, 7, 6, 5, 4, 3, 2, 1});
        storage.getKeyStore().saveKey(SecretKeyStore.KeyType.ENCRIPTION, new SecretKeySpec(new byte[32], "AES"));
        storage.getKeyStore().saveKey(SecretKeyStore.KeyType.HMAC, new SecretKeySpec(new byte[]{1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, "AES"));
        crypto = new SyncCrypto();
        // The adapter uses the app's writable database, so rows added through the app's managers
        // are what it reads and writes.
        SQLiteDatabase db = App.getInstance().getDatabaseHelper().getWritableDatabase();
        bulk = new BulkApiAdapter(db, new EncryptedFieldProcessor(crypto));
    }

    @Test
    public void aRequestSendsUnsyncedReferencesAsSetsAndDropsRowsDeletedBeforeTheyWereSynced() {
        App app = App.getInstance();
        // GroupSaver returns the new group's local id, which becomes the expected reference.
        long group = new GroupSaver().save(new GroupDBModel("prod", new SshProperties(), null, null));
        app.getHostsManager().addHost(new Host("db.example", "db", new SshProperties(), null, null,
                app.getGroupDBAdapter().getItemByLocalId(group), null));
        // A host deleted before it ever had a server id.
        long gone = app.getHostsManager().addHost(new Host("old.example", "old", new SshProperties(), null, null, null, null));
        app.getHostApiAdapter().deleteItem(app.getHostsDBAdapter().getItemByLocalId(gone));

        JsonObject request = bulk.createRequest(null);
        JsonArray hosts = request.getAsJsonObject("upload").getAsJsonArray("host_set");
        // Only the live host is uploaded, and the deleted one is not listed under delete either.
        assertEquals(1, hosts.size());
        JsonObject host = hosts.get(0).getAsJsonObject();
        // The group has no server id yet, so the host refers to it as "group_set/" followed by its
        // local id.
        assertEquals("group_set/" + group, host.get("group_id").getAsString());
        assertTrue(host.has("local_id"));
        // The address goes out encrypted: it differs from the plain text, but decrypting gives the
        // plain text back.
        assertNotEquals("db.example", host.get("address").getAsString());
        assertEquals("db.example", crypto.decryptString(host.get("address").getAsString()));
        assertEquals(0, request.getAsJsonObject("delete").getAsJsonArray("host_set").size());
        // A host deleted before any sync is removed from the table outright, not kept with a
        // deleted mark.
        assertNull(app.getHostsDBAdapter().getItemByLocalId(gone));
    }

    @Test
    public void anItemWhoseFieldFailsToDecryptIsLeftOut() {
        // The request is built only for its set names; each name gets an empty array under
        // created, changed and deleted, so the response has the same sets the request uploads.
        JsonObject request = bulk.createRequest(null);
        JsonObject created = new JsonObject();
        JsonObject changed = new JsonObject();
        JsonObject deleted = new JsonObject();
        for (Map.Entry<String, ?> set : request.getAsJsonObject("upload").entrySet()) {
            created.add(set.getKey(), new JsonArray());
            changed.add(set.getKey(), new JsonArray());
            deleted.add(set.getKey(), new JsonArray());
        }
        changed.getAsJsonArray("host_set").add(serverHost(10001, crypto.encryptString("good.example")));
        // This address is not output of encryptString, so decrypting it fails and this host must
        // be left out.
        changed.getAsJsonArray("host_set").add(serverHost(10002, "bm90IGVuY3J5cHRlZA=="));
        JsonObject response = new JsonObject();
        response.add("created", created);
        response.add("changed", changed);
        response.add("deleted", deleted);

        bulk.applyResponse(request, response, true);
        List<HostDBModel> hosts = App.getInstance().getHostsDBAdapter().getFullItemsList();
        // Only the host with the readable address is stored, with its address decrypted and its
        // server id kept.
        assertEquals(1, hosts.size());
        assertEquals("good.example", hosts.get(0).getAddress());
        assertEquals(Long.valueOf(10001), hosts.get(0).getIdOnServer());
    }

    /**
     * A host in server form, with an encrypted label and os_name and a null group; the address is
     * used as given, so the caller decides whether it is encrypted.
     */
    private JsonObject serverHost(long id, String address) {
        JsonObject host = new JsonObject();
        host.addProperty("id", id);
        host.addProperty("address", address);
        host.addProperty("label", crypto.encryptString("label"));
        host.addProperty("os_name", crypto.encryptString(""));
        host.add("group_id", null);
        return host;
    }

    @Test
    public void anUnpaidAccountDoesNotSync() throws Exception {
        AccountServer server = TestAccounts.start(null);
        // The finally block stops the server even when an assertion fails.
        try {
            TestAccounts.register(server, TestAccounts.EMAIL, TestAccounts.PASSWORD);
            TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
            App.getInstance().getHostsManager().addHost(new Host("db.example", "db", new SshProperties(), null, null, null, null));
            boolean[] finished = {false};
            // The callback runs before startSync returns, since finished is checked without
            // running the looper.
            SyncHelper.startSync(() -> finished[0] = true);
            assertTrue(finished[0]);
            // A full sync is refused, and the account on the server has no "data", so nothing was
            // uploaded.
            assertFalse(App.getInstance().getSyncServiceHelper().startFullSync());
            assertFalse(server.account(TestAccounts.EMAIL).has("data"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void deletingAnEntryRecordedHereWhileSignedInMarksItDeleted() throws Exception {
        // The user is marked signed in before the entry is recorded and the launcher is built.
        TermiusStorage.getInstance().setLoggedIn(true);
        App.getInstance().getLastConnectionDbAdapter().add(new LastConnectionDbModel(null, "10.0.0.7", "box", "bob",
                22, "ssh", DateTimeUtils.formatSyncDate(new Date()), null));
        ActivityController<SshNavigationDrawerActivity> controller = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        SshNavigationDrawerActivity launcher = controller.get();
        // Switches to the history screen; idling the main looper lets the switch finish.
        launcher.findViewById(R.id.nav_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) launcher.findViewById(R.id.recycler_view);
        // row re-measures the list until position 1 is laid out, since the items load in the
        // background; that row's info button is then clicked.
        TestServers.row(list, 1).findViewById(R.id.history_info_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // clickMenuItem returns true only if the delete item was handled; the confirm dialog's
        // positive button then runs the deletion.
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No entry is listed as not deleted, yet the row is still in the table with status 2, so
        // it is marked rather than removed.
        assertTrue(App.getInstance().getLastConnectionDbAdapter().getItemListWhichNotDeleted().isEmpty());
        assertEquals(2, App.getInstance().getLastConnectionDbAdapter().getFullItemsList().get(0).getStatus());
        // The launcher is paused, stopped and destroyed so the activity ends within the test.
        controller.pause().stop().destroy();
    }
}
