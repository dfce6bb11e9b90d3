/*
 * Robolectric tests that write through the app's managers, adapters and savers and check what is
 * read back. Hosts with their tags, proxy, identity, key and chain come back whole after the
 * database is reopened. Updates reuse the same rows, and a deleted host stays marked. Hosts
 * inherit group settings down a group chain, shortcuts come back ordered, and history rows become
 * used hosts. Each test reaches storage through App.getInstance().
 */
package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDbAdapter;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.exceptions.AppException;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.ShortcutsTrainItem;
import com.server.auditor.ssh.client.utils.HostListUtils;
import com.server.auditor.ssh.client.utils.savers.ChainHostSaver;
import com.server.auditor.ssh.client.utils.savers.GroupSaver;
import com.server.auditor.ssh.client.utils.savers.TagSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Hosts, groups and their settings saved through the adapters and read back. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * A null argument leaves that setting for the group chain to fill, as the inheritance test
     * shows.
     */
    private static SshProperties ssh(Integer port, String charset, String colorScheme, Identity identity) {
        SshProperties properties = new SshProperties();
        properties.setPort(port);
        properties.setCharset(charset);
        properties.setColorScheme(colorScheme);
        properties.setIdentity(identity);
        return properties;
    }

    /**
     * Returns the model handed to the saver; later steps use it as a parent and read its database
     * id.
     */
    private static GroupDBModel saveGroup(String title, SshProperties ssh, TelnetProperties telnet, GroupDBModel parent) {
        GroupDBModel group = new GroupDBModel(title, ssh, telnet, parent);
        new GroupSaver().save(group);
        return group;
    }

    /**
     * Closes the helper and initializes App again, so the reads that follow go through a fresh App
     * rather than the one that wrote.
     */
    private static void reopenDatabase() {
        App.getInstance().getDatabaseHelper().close();
        App.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedHostReadsBackWholeAfterReopen() throws AppException {
        App app = App.getInstance();
        GroupDBModel group = saveGroup("prod", null, null, null);
        // The jump host that the chain below points to.
        long jumpId = app.getHostsManager().addHost(new Host("jump.example", "jump", ssh(22, null, null, null), null, null, null, false));
        SshKeyDBModel key = new SshKeyDBModel("deploy", "secret", "PRIVATE", "ssh-ed25519 AAAA");
        Identity identity = new Identity("root", "pw", key, false);
        TelnetProperties telnet = new TelnetProperties();
        telnet.setPort(2323);
        SshProperties webSsh = ssh(2222, "UTF-8", "Monokai", identity);
        webSsh.setProxy(new Proxy("socks5", "proxy.example", 1080, new Identity("px", null, null, false)));
        Host host = new Host("web.example", "web", webSsh, telnet, null, group, "linux", true);
        long id = app.getHostsManager().addHost(host);
        // The second call replaces the first: "eu" is gone afterwards and the new order "web",
        // "db" holds.
        TagSaver.saveTags(id, Arrays.asList(new TagDBModel("web"), new TagDBModel("eu")));
        TagSaver.saveTags(id, Arrays.asList(new TagDBModel("web"), new TagDBModel("db")));
        // Chains are keyed by the host's SSH config id, not its host id.
        Long sshConfigId = app.getHostsDBAdapter().getItemByLocalId(id).getSshConfigId();
        ChainHostSaver.save(new ChainingHost(sshConfigId, Collections.singletonList(app.getHostsDBAdapter().getApplicationModel(jumpId))));

        reopenDatabase();
        app = App.getInstance();
        Host read = app.getHostsDBAdapter().getApplicationModel(id);
        assertEquals("web.example", read.getHost());
        assertEquals("web", read.getAlias());
        assertEquals("prod", read.getGroup().getTitle());
        assertEquals(Integer.valueOf(2222), read.getSshProperties().getPort());
        assertEquals("Monokai", read.getSshProperties().getColorScheme());
        assertEquals("root", read.getSshProperties().getUser());
        assertEquals("PRIVATE", read.getSshProperties().getIdentity().getSshKey().getPrivateKey());
        assertEquals("proxy.example", read.getSshProperties().getProxy().getHost());
        assertEquals("px", read.getSshProperties().getProxy().getIdentity().getUsername());
        // Reads the proxy table directly to see the stored port, not only the model.
        Cursor view = app.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT host, port FROM proxy_app", null);
        assertTrue(view.moveToFirst());
        assertEquals(1080, view.getInt(1));
        view.close();
        assertEquals(Integer.valueOf(2323), read.getTelnetProperties().getPort());
        // True comes from the last Host constructor argument.
        assertTrue(read.getBackspaceType());
        List<String> tags = new ArrayList<>();
        for (TagHostDBModel link : app.getTagHostDBAdapter().getItemListByHostId(id)) {
            tags.add(app.getTagDBAdapter().getItemByLocalId(link.getTagId()).getTitle());
        }
        assertEquals(Arrays.asList("web", "db"), tags);
        ChainingHost chain = app.getChainHostsDBAdapter().getChainHostAppModelByConfigId(sshConfigId);
        assertEquals("jump.example", chain.getHostList().get(0).getHost());

        // An update rewrites the same rows; an unknown id is an error.
        host.setAlias("web-1");
        app.getHostsManager().updateHost(id, host);
        assertEquals("web-1", app.getHostsDBAdapter().getApplicationModel(id).getAlias());
        // The update keeps the same SSH config row.
        assertEquals(sshConfigId, app.getHostsDBAdapter().getItemByLocalId(id).getSshConfigId());
        try {
            // There is no host with id 999, so the update must throw AppException.
            app.getHostsManager().updateHost(999, host);
            fail();
        } catch (AppException expected) {
        }

        // A deleted host leaves the lists but stays, marked, for the sync.
        HostDBModel row = app.getHostsDBAdapter().getItemByLocalId(id);
        app.getHostApiAdapter().deleteItem(row);
        reopenDatabase();
        // Only the jump host stays in the list, yet the deleted row can still be read with its
        // deleted status.
        assertEquals(1, App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter().size());
        assertEquals(HostDBModel.STATUS_DELETED, App.getInstance().getHostsDBAdapter().getItemByLocalId(id).getStatus());
    }

    @Test
    public void updatedHostKeepsItsOneProxyRowWithItsServerId() throws AppException {
        App app = App.getInstance();
        SshProperties webSsh = ssh(22, null, null, null);
        webSsh.setProxy(new Proxy("socks5", "proxy.example", 1080, null));
        Host host = new Host("web.example", "web", webSsh, null, null, null, null);
        long id = app.getHostsManager().addHost(host);
        ProxyDBModel proxy = app.getProxyDBAdapter().getItemListWhichNotDeleted().get(0);
        proxy.setIdOnServer(31L);
        // The sync columns are needed here; otherwise the server id would not be written.
        app.getProxyDBAdapter().editByLocalId(proxy.getIdInDatabase(), proxy.toContentValuesWithSyncColumns());

        host.setAlias("web-1");
        app.getHostsManager().updateHost(id, host);
        List<ProxyDBModel> proxies = app.getProxyDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, proxies.size());
        assertEquals(proxy.getIdInDatabase(), proxies.get(0).getIdInDatabase());
        assertEquals(Long.valueOf(31), proxies.get(0).getIdOnServer());
    }

    @Test
    public void hostShowsItsGroupChainsValues() {
        App app = App.getInstance();
        Identity admin = new Identity("admin", "pw", null, true);
        TelnetProperties parentTelnet = new TelnetProperties();
        parentTelnet.setPort(2300);
        GroupDBModel parent = saveGroup("all", ssh(2200, "KOI8-R", "Monokai", admin), parentTelnet, null);
        GroupDBModel child = saveGroup("web", ssh(null, null, "Solarized", null), null, parent);
        // The repeat check compares title and parent: "web" under the same parent repeats, while
        // "web" at the root does not.
        assertTrue(app.getGroupDBAdapter().checkOnRepeatInNotDeletedItems(new GroupDBModel("web", null, null, parent)));
        assertFalse(app.getGroupDBAdapter().checkOnRepeatInNotDeletedItems(new GroupDBModel("web", null, null, null)));

        long bare = app.getHostsManager().addHost(new Host("a.example", "a", null, new TelnetProperties(), null, child, null));
        long own = app.getHostsManager().addHost(new Host("b.example", "b", ssh(null, "UTF-8", null, null), null, null, child, null));
        long ungrouped = app.getHostsManager().addHost(new Host("c.example", "c", ssh(null, null, null, null), null, null, null, null));

        // Ids are separated by spaces, with a trailing space.
        List<Host> hosts = HostListUtils.idStringToHosts(bare + " " + own + " " + ungrouped + " ");
        SshProperties merged = hosts.get(0).getSshProperties();
        assertEquals(Integer.valueOf(2200), merged.getPort());
        assertEquals("KOI8-R", merged.getCharset());
        // The child's scheme wins over the parent's Monokai, while port, charset and user come
        // from the parent.
        assertEquals("Solarized", merged.getColorScheme());
        assertEquals("admin", merged.getUser());
        assertEquals(Integer.valueOf(2300), hosts.get(0).getTelnetProperties().getPort());
        // The host's own UTF-8 wins, and its user is still inherited.
        assertEquals("UTF-8", hosts.get(1).getSshProperties().getCharset());
        assertEquals("admin", hosts.get(1).getSshProperties().getUser());
        // With no group, the port falls back to 22 and the charset stays null.
        assertEquals(Integer.valueOf(22), hosts.get(2).getSshProperties().getPort());
        assertNull(hosts.get(2).getSshProperties().getCharset());
        assertEquals("KOI8-R", new SshProperties().getMergedCharset(child.getIdInDatabase()));
        assertEquals("Solarized", new SshProperties().getMergedColorScheme(child.getIdInDatabase()));

        Host plain = app.getHostsDBAdapter().getApplicationModel(bare);
        // The adapter's model is not merged: the bare host has no SSH settings until
        // mergeGroupConfig fills them from its groups.
        assertNull(plain.getSshProperties());
        TerminalConnectionManager.mergeGroupConfig(plain);
        assertEquals(Integer.valueOf(2200), plain.getSshProperties().getPort());
    }

    @Test
    public void shortcutsComeBackInSortOrderWithTheirKeys() {
        ShortcutsTrainDBAdapter adapter = App.getInstance().getShortcutsTrainDBAdapter();
        // An empty table gives 0 as the minimum order.
        assertEquals(0, adapter.getMinOrder(), 0);
        adapter.add(new ShortcutsTrainDBModel(new ShortcutsTrainItem(-1, new String[]{"Ctrl", "C"}, 5)));
        // The minimum is 5 now, so this row's order is 5 - 100 = -95.
        adapter.add(new ShortcutsTrainDBModel(new String[]{"Esc", ":", "w", "q"}, adapter.getMinOrder() - 100));
        List<ShortcutsTrainDBModel> rows = adapter.getItemList(null);
        // Rows come in ascending order, so the -95 row is first; its id is 2 because it was added
        // second.
        ShortcutsTrainItem first = new ShortcutsTrainItem(rows.get(0));
        assertEquals(Arrays.asList("Esc", ":", "w", "q"), Arrays.asList(first.getShortcuts()));
        assertEquals(-95, first.getOrder(), 0);
        assertEquals(2, first.getId());
    }

    @Test
    public void historyRowsBecomeUsedHostsOfTheirType() {
        LastConnectionDbAdapter history = App.getInstance().getLastConnectionDbAdapter();
        LastConnectionDbModel row = new LastConnectionDbModel(7L, "web.example", "web", "root", 2222, "ssh", "2020-05-01 10:20:30", null);
        row.setIdOnServer(40L);
        history.add(row);
        // A local row with no id, user or port, carrying an error message.
        history.add(new LastConnectionDbModel(null, "/system/bin/sh", "Local", null, null, "local", "2020-05-02 10:20:30", "exit 1"));
        List<UsedHost> used = new ArrayList<>();
        for (LastConnectionDbModel model : history.getItemListWhichNotDeleted()) {
            used.add(new UsedHost(model));
        }
        assertEquals("root@web.example:2222", used.get(0).getUri().toString().replace("ssh://", ""));
        assertEquals(Long.valueOf(40), used.get(0).getRemoteId());
        assertTrue(used.get(0).isHostHistory());
        assertEquals(ConnectionType.local, used.get(1).getType());
        assertFalse(used.get(1).isHostHistory());
        assertEquals("exit 1", used.get(1).getErrorMessage());
    }
}
