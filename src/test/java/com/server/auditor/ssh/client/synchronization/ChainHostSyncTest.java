/*
 * Checks that a chain host row becomes the bulk items the sync sends, in both the local and the
 * remote form. It also checks that each item, and a chain read from server JSON, survives a Parcel
 * round trip. A single Gson that keeps only @Expose fields does all the JSON comparisons, and
 * parcelled does every write and read-back.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Chain host rows in their sync wire form (JSON, parcels) and back. */
@RunWith(RobolectricTestRunner.class)
public class ChainHostSyncTest {

    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Writes the item to a fresh Parcel and rewinds to position 0, since reading would otherwise
     * start where writing ended; it then builds a new object with the creator and recycles the
     * parcel.
     */
    private static <T> T parcelled(android.os.Parcelable item, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void chainRowsBecomeBulkItemsWithSetReferencesForUnsyncedIds() {
        App app = App.getInstance();
        // The host is given server id 55 below, so it counts as synced.
        long hostId = app.getHostsManager().addHost(new Host("jump.example", "jump", new SshProperties(), null, null, null, null));
        HostDBModel synced = app.getHostsDBAdapter().getItemByLocalId(hostId);
        synced.setIdOnServer(55L);
        app.getHostsDBAdapter().editByLocalId(hostId, synced.toContentValuesWithSyncColumns());
        // A chain of two ids separated by spaces; the assertions expect 55 to go out as a bare
        // number and 9 as the reference "host_set/9".
        ChainHostsDBModel row = new ChainHostsDBModel(synced.getSshConfigId(), "55 9 ");
        // Stores the row, which gives it the local id and update time the assertions read.
        app.getChainHostsApiAdapter().postItem(row);

        ChainHostBulk local = ChainHostBulkLocal.BULK_CREATOR.createItem(row);
        JsonObject json = gson.toJsonTree(local).getAsJsonObject();
        assertEquals(row.getIdInDatabase(), json.get("local_id").getAsLong());
        // The ssh config was never given a server id, so it goes out as "sshconfig_set/" followed
        // by its local id.
        assertEquals("sshconfig_set/" + synced.getSshConfigId(), json.get("ssh_config").getAsString());
        assertEquals("[55,\"host_set/9\"]", json.get("hosts_chain").toString());
        assertEquals(row.getUpdatedAtTime(), json.get("updated_at").getAsString());

        // Once the row has a server id, the remote form carries it as "id".
        row.setIdOnServer(77L);
        ChainHostBulk remote = ChainHostBulkRemote.BULK_CREATOR.createItem(row);
        assertEquals(77L, gson.toJsonTree(remote).getAsJsonObject().get("id").getAsLong());
        // Both forms must give the same JSON after a parcel round trip.
        assertEquals(gson.toJson(remote), gson.toJson(parcelled(remote, ChainHostBulkRemote.CREATOR)));
        assertEquals(gson.toJson(local), gson.toJson(parcelled(local, ChainHostBulkLocal.CREATOR)));

        // createItem must throw NullPointerException on null; fail() ends the test if it returns
        // instead.
        try {
            ChainHostBulkLocal.BULK_CREATOR.createItem(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void serverChainReadsIntoFullData() {
        // The server sends ssh_config as a plain number and hosts_chain as a list of numbers.
        ChainHostFullData data = gson.fromJson("{\"id\":3,\"hosts_chain\":[55,56],\"ssh_config\":12,"
                + "\"resource_uri\":\"/chain/3\",\"updated_at\":\"2020-05-01T10:20:30\"}", ChainHostFullData.class);
        // The getters are checked on the parcel copy, so these fields must survive writing and
        // reading back.
        ChainHostFullData copy = parcelled(data, ChainHostFullData.CREATOR);
        assertEquals(3, copy.getId());
        assertEquals(Arrays.asList(55L, 56L), copy.getHostIds());
        assertEquals(Long.valueOf(12), copy.getSshConfigId());
        assertEquals("2020-05-01T10:20:30", copy.getUpdatedAt());
    }
}
