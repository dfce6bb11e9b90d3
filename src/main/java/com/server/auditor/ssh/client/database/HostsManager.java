package com.server.auditor.ssh.client.database;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.exceptions.AppException;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;

/**
 * Saves a host with its settings: its identity (and key), proxy, SSH and Telnet config rows and
 * the host row, each marked for the next sync.
 */
public class HostsManager {

    /** Asked to send the saved rows after each host is saved; null leaves them for the next sync. */
    private final SyncServiceHelper syncServiceHelper;

    public HostsManager() {
        this(null);
    }

    public HostsManager(SyncServiceHelper syncServiceHelper) {
        this.syncServiceHelper = syncServiceHelper;
    }

    /** Saves a new host and returns its local id. */
    public long addHost(Host host) {
        long id = App.getInstance().getHostApiAdapter().postItem(toHostRow(host, null));
        startSync();
        return id;
    }

    private void startSync() {
        if (syncServiceHelper != null) {
            syncServiceHelper.startFullSync();
        }
    }

    /** Writes the host over the row with the given local id; its config rows are reused. */
    public void updateHost(long id, Host host) throws AppException {
        HostDBModel old = App.getInstance().getHostsDBAdapter().getItemByLocalId(id);
        if (old == null) {
            throw new AppException("No host with id " + id);
        }
        HostDBModel row = toHostRow(host, old);
        row.setIdInDatabase(id);
        row.setIdOnServer(old.getIdOnServer());
        App.getInstance().getHostApiAdapter().putItem(row);
        startSync();
    }

    private HostDBModel toHostRow(Host host, HostDBModel old) {
        Long sshConfigId = saveSshConfig(old != null ? old.getSshConfigId() : null, host.getSshProperties());
        Long telnetConfigId = saveTelnetConfig(old != null ? old.getTelnetConfigId() : null, host.getTelnetProperties());
        Long groupId = host.getGroup() != null ? host.getGroup().getIdInDatabase() : null;
        return new HostDBModel(host.getHost(), host.getAlias(), groupId, sshConfigId, telnetConfigId,
                host.getOsName(), host.getBackspaceType());
    }

    /**
     * Writes the SSH settings into the config row with the given id (a new row for null) and
     * returns the row's id; null settings mark an existing row deleted and give null.
     */
    public Long saveSshConfig(Long configId, SshProperties properties) {
        App app = App.getInstance();
        if (properties == null) {
            delete(configId, app.getSshConfigDBAdapter(), app.getSshConfigApiAdapter());
            return null;
        }
        Long snippetId = properties.getStartupSnippet() != null && properties.getStartupSnippet().getId() >= 0
                ? properties.getStartupSnippet().getId() : null;
        SshRemoteConfigDBModel oldConfig = configId != null
                ? app.getSshConfigDBAdapter().getItemByLocalId(configId) : null;
        Long oldProxyId = oldConfig != null ? oldConfig.getProxyId() : null;
        SshRemoteConfigDBModel config = new SshRemoteConfigDBModel(properties,
                saveIdentity(properties.getIdentity()), snippetId, saveProxy(oldProxyId, properties.getProxy()));
        return save(configId, config, app.getSshConfigDBAdapter(), app.getSshConfigApiAdapter());
    }

    /** As saveSshConfig, for Telnet settings. */
    public Long saveTelnetConfig(Long configId, TelnetProperties properties) {
        App app = App.getInstance();
        if (properties == null) {
            delete(configId, app.getTelnetConfigDBAdapter(), app.getTelnetConfigApiAdapter());
            return null;
        }
        TelnetRemoteConfigDBModel config = new TelnetRemoteConfigDBModel(properties,
                saveIdentity(properties.getIdentity()));
        return save(configId, config, app.getTelnetConfigDBAdapter(), app.getTelnetConfigApiAdapter());
    }

    /**
     * Writes the model over the row with the given id, keeping the row's server id; with no such
     * row the model is added as a new one.
     */
    private <T extends SyncableModel> Long save(Long id, T model, DbAdapterAbstract<T> dbAdapter,
                                                ApiAdapterAbstract<T> adapter) {
        T old = id != null ? dbAdapter.getItemByLocalId(id) : null;
        if (old == null) {
            return adapter.postItem(model);
        }
        model.setIdInDatabase(id);
        model.setIdOnServer(old.getIdOnServer());
        return adapter.putItem(model);
    }

    private <T extends SyncableModel> void delete(Long id, DbAdapterAbstract<T> dbAdapter,
                                                  ApiAdapterAbstract<T> apiAdapter) {
        T model = id != null ? dbAdapter.getItemByLocalId(id) : null;
        if (model != null) {
            apiAdapter.deleteItem(model);
        }
    }

    /** The local id of the identity, saved first (with its key) when it is new. */
    private Long saveIdentity(Identity identity) {
        if (identity == null) {
            return null;
        }
        if (identity.getId() >= 0) {
            return identity.getId();
        }
        SshKeyDBModel key = identity.getSshKey();
        if (key != null && key.getIdInDatabase() < 0) {
            App.getInstance().getSshKeyApiAdapter().postItem(key);
        }
        IdentityDBModel model = new IdentityDBModel(identity.getUsername(), identity.getPassword(),
                identity.getTitle(), identity.isVisible());
        model.setSshKeyId(key != null ? key.getIdInDatabase() : null);
        return App.getInstance().getIdentityApiAdapter().postItem(model);
    }

    /** Writes the proxy into the row with the given id (a new row for null) and returns its id. */
    private Long saveProxy(Long proxyId, Proxy proxy) {
        if (proxy == null) {
            return null;
        }
        return save(proxyId, new ProxyDBModel(proxy.getType(), proxy.getHost(), proxy.getPort(),
                saveIdentity(proxy.getIdentity())), App.getInstance().getProxyDBAdapter(),
                App.getInstance().getProxyApiAdapter());
    }
}
