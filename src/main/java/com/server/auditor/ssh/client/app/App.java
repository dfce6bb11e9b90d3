package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.res.Resources;

import com.server.auditor.ssh.client.database.AccountDataTables;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.HostsManager;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SettingsDbAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDbAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;

/**
 * The singleton that hands out the app's shared services. Set up by TermiusApplication.
 */
public class App {

    private final SyncServiceHelper syncServiceHelper = new SyncServiceHelper();

    private static App instance;

    private final Context context;

    private final DatabaseHelper databaseHelper;
    private final HostsDBAdapter hostsDBAdapter;
    private final GroupDBAdapter groupDBAdapter;
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final TagDBAdapter tagDBAdapter;
    private final TagHostDBAdapter tagHostDBAdapter;
    private final ChainHostsDBAdapter chainHostsDBAdapter;
    private final ProxyDBAdapter proxyDBAdapter;
    private final SnippetDBAdapter snippetDBAdapter;
    private final SnippetHostDBAdapter snippetHostDBAdapter;
    private final PortKnockingDBAdapter portKnockingDBAdapter;
    private final PFRulesDBAdapter pfRulesDBAdapter;
    private final KnownHostsDBAdapter knownHostsDBAdapter;
    private final ShortcutsTrainDBAdapter shortcutsTrainDBAdapter;
    private final LastConnectionDbAdapter lastConnectionDbAdapter;
    private final LastConnectionDbAdapter fullHistoryDbAdapter;
    private final HostsManager hostsManager = new HostsManager();

    private App(Context context) {
        this.context = context;
        databaseHelper = new DatabaseHelper(context);
        hostsDBAdapter = new HostsDBAdapter(databaseHelper);
        groupDBAdapter = new GroupDBAdapter(databaseHelper);
        sshConfigDBAdapter = new SshConfigDBAdapter(databaseHelper);
        telnetConfigDBAdapter = new TelnetConfigDBAdapter(databaseHelper);
        identityDBAdapter = new IdentityDBAdapter(databaseHelper);
        sshKeyDBAdapter = new SshKeyDBAdapter(databaseHelper);
        tagDBAdapter = new TagDBAdapter(databaseHelper);
        tagHostDBAdapter = new TagHostDBAdapter(databaseHelper);
        chainHostsDBAdapter = new ChainHostsDBAdapter(databaseHelper);
        proxyDBAdapter = new ProxyDBAdapter(databaseHelper);
        snippetDBAdapter = new SnippetDBAdapter(databaseHelper);
        snippetHostDBAdapter = new SnippetHostDBAdapter(databaseHelper);
        portKnockingDBAdapter = new PortKnockingDBAdapter(databaseHelper);
        pfRulesDBAdapter = new PFRulesDBAdapter(databaseHelper);
        knownHostsDBAdapter = new KnownHostsDBAdapter(databaseHelper);
        shortcutsTrainDBAdapter = new ShortcutsTrainDBAdapter(databaseHelper);
        lastConnectionDbAdapter = new LastConnectionDbAdapter(databaseHelper, "history");
        fullHistoryDbAdapter = new LastConnectionDbAdapter(databaseHelper, "full_history");
    }

    static void init(Context context) {
        instance = new App(context);
    }

    public static App getInstance() {
        return instance;
    }

    /** The account's local tables, as a logout clears them. */
    public static AccountDataTables getDbHelper() {
        return new AccountDataTables(instance.databaseHelper);
    }

    /**
     * Forgets the account's subscription state, so it is read again from the account after the
     * next login.
     */
    public static void clearCaches() {
        TermiusStorage.getInstance().getSubscriptionState().setActive(null);
    }

    /** The app settings' sync state. */
    public SettingsDbAdapter getSettingsDbAdapter() {
        return new SettingsDbAdapter(TermiusStorage.getInstance().getPreferences());
    }

    public SyncServiceHelper getSyncServiceHelper() {
        return syncServiceHelper;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public HostsManager getHostsManager() {
        return hostsManager;
    }

    /** A hosts manager whose saves the given helper then sends to the sync server. */
    public HostsManager getHostsManager(SyncServiceHelper syncServiceHelper) {
        return new HostsManager(syncServiceHelper);
    }

    public HostsDBAdapter getHostsDBAdapter() {
        return hostsDBAdapter;
    }

    public GroupDBAdapter getGroupDBAdapter() {
        return groupDBAdapter;
    }

    public SshConfigDBAdapter getSshConfigDBAdapter() {
        return sshConfigDBAdapter;
    }

    public TelnetConfigDBAdapter getTelnetConfigDBAdapter() {
        return telnetConfigDBAdapter;
    }

    public IdentityDBAdapter getIdentityDBAdapter() {
        return identityDBAdapter;
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        return sshKeyDBAdapter;
    }

    public TagDBAdapter getTagDBAdapter() {
        return tagDBAdapter;
    }

    public TagHostDBAdapter getTagHostDBAdapter() {
        return tagHostDBAdapter;
    }

    public ChainHostsDBAdapter getChainHostsDBAdapter() {
        return chainHostsDBAdapter;
    }

    public ProxyDBAdapter getProxyDBAdapter() {
        return proxyDBAdapter;
    }

    public SnippetDBAdapter getSnippetDBAdapter() {
        return snippetDBAdapter;
    }

    public SnippetHostDBAdapter getSnippetHostDBAdapter() {
        return snippetHostDBAdapter;
    }

    public PortKnockingDBAdapter getPortKnockingDBAdapter() {
        return portKnockingDBAdapter;
    }

    public ShortcutsTrainDBAdapter getShortcutsTrainDBAdapter() {
        return shortcutsTrainDBAdapter;
    }

    /** The history entries made on this device. */
    public LastConnectionDbAdapter getLastConnectionDbAdapter() {
        return lastConnectionDbAdapter;
    }

    /** The history entries read from the server. */
    public LastConnectionDbAdapter getFullHistoryDbAdapter() {
        return fullHistoryDbAdapter;
    }

    public HistoryApiAdapter getHistoryApiAdapter() {
        return new HistoryApiAdapter(fullHistoryDbAdapter);
    }

    public ApiAdapterAbstract<HostDBModel> getHostApiAdapter() {
        return new ApiAdapterAbstract<>(hostsDBAdapter);
    }

    public ApiAdapterAbstract<GroupDBModel> getGroupApiAdapter() {
        return new ApiAdapterAbstract<>(groupDBAdapter);
    }

    public ApiAdapterAbstract<SshRemoteConfigDBModel> getSshConfigApiAdapter() {
        return new ApiAdapterAbstract<>(sshConfigDBAdapter);
    }

    public ApiAdapterAbstract<TelnetRemoteConfigDBModel> getTelnetConfigApiAdapter() {
        return new ApiAdapterAbstract<>(telnetConfigDBAdapter);
    }

    public IdentityApiAdapter getIdentityApiAdapter() {
        return new IdentityApiAdapter(identityDBAdapter);
    }

    public ApiAdapterAbstract<SshKeyDBModel> getSshKeyApiAdapter() {
        return new ApiAdapterAbstract<>(sshKeyDBAdapter);
    }

    public ApiAdapterAbstract<TagDBModel> getTagApiAdapter() {
        return new ApiAdapterAbstract<>(tagDBAdapter);
    }

    public ApiAdapterAbstract<TagHostDBModel> getTagHostApiAdapter() {
        return new ApiAdapterAbstract<>(tagHostDBAdapter);
    }

    public ApiAdapterAbstract<ChainHostsDBModel> getChainHostsApiAdapter() {
        return new ApiAdapterAbstract<>(chainHostsDBAdapter);
    }

    public ApiAdapterAbstract<ProxyDBModel> getProxyApiAdapter() {
        return new ApiAdapterAbstract<>(proxyDBAdapter);
    }

    public ApiAdapterAbstract<SnippetDBModel> getSnippetApiAdapter() {
        return new ApiAdapterAbstract<>(snippetDBAdapter);
    }

    public ApiAdapterAbstract<SnippetHostDBModel> getSnippetHostApiAdapter() {
        return new ApiAdapterAbstract<>(snippetHostDBAdapter);
    }

    public ApiAdapterAbstract<PortKnockingDBModel> getPortKnockingApiAdapter() {
        return new ApiAdapterAbstract<>(portKnockingDBAdapter);
    }

    public PFRulesDBAdapter getPFRulesDBAdapter() {
        return pfRulesDBAdapter;
    }

    public KnownHostsDBAdapter getKnownHostsDBAdapter() {
        return knownHostsDBAdapter;
    }

    public ApiAdapterAbstract<RuleDBModel> getRuleApiAdapter() {
        return new ApiAdapterAbstract<>(pfRulesDBAdapter);
    }
}
