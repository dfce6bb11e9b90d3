package com.server.auditor.ssh.client.navigation;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;
import com.server.auditor.ssh.client.app.changepassword.AccountLogout;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.features.dialogs.ConfirmationDialog;
import com.server.auditor.ssh.client.fragments.rules.PFRulesAdapter;
import com.server.auditor.ssh.client.fragments.snippets.PortKnockingFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetsFragment;
import com.server.auditor.ssh.client.interfaces.IdentityActions;
import com.server.auditor.ssh.client.keymanager.KeysProvider;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.portforward.ui.PortForwardingFragment;
import com.server.auditor.ssh.client.ui.hosts.HostsCallback;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.adapters.common.SyncPanelViewHolder;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.billing.PremiumPromptHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.events.session.SessionCreatedEvent;
import com.server.auditor.ssh.client.events.session.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.groups.GroupActionHandler;
import com.server.auditor.ssh.client.groups.HostConnector;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.groups.HostsFragment;
import com.server.auditor.ssh.client.history.HistoryConnectionHandler;
import com.server.auditor.ssh.client.history.HistoryDetailsFragment;
import com.server.auditor.ssh.client.history.HistoryFragment;
import com.server.auditor.ssh.client.identity.ui.SelectIdentityFragment;
import com.server.auditor.ssh.client.interfaces.ConnectionCallback;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.knownhosts.KnownHostsListFragment;
import com.server.auditor.ssh.client.portforward.ui.RulesListFragment;
import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.settings.SettingsHostFragment;
import com.server.auditor.ssh.client.snippet.run.ActiveConnectionsFragment;
import com.server.auditor.ssh.client.snippet.run.ConnectionActionListener;
import com.server.auditor.ssh.client.synchronization.ResetHeaderAfterLogoutEvent;
import com.server.auditor.ssh.client.synchronization.ResetHeaderEvent;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.dialogs.AppRater;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The launcher activity: a drawer of sections, the toolbar, the content frame and the floating
 * action menu. Each area puts its section's screen in through registerSection.
 */
public class SshNavigationDrawerActivity extends SshBaseFragmentActivity
        implements HotkeyHandler.HotkeyHost, SyncCallbackResultReceiver {

    /** The drawer's sections, in the order of their entries and of the 1-9 hotkeys. */
    public enum Section {
        Terminals(R.id.nav_terminals, R.string.section_terminals),
        Hosts(R.id.nav_hosts, R.string.section_hosts),
        Snippets(R.id.nav_snippets, R.string.section_snippets),
        PFRules(R.id.nav_pf_rules, R.string.section_pf_rules),
        History(R.id.nav_history, R.string.section_history),
        Sftp(R.id.nav_sftp, R.string.section_sftp),
        Identities(R.id.nav_identities, R.string.section_identities),
        KnownHosts(R.id.nav_known_hosts, R.string.section_known_hosts),
        Settings(R.id.nav_settings, R.string.section_settings);

        final int entryId;
        public final int titleResId;

        Section(int entryId, int titleResId) {
            this.entryId = entryId;
            this.titleResId = titleResId;
        }
    }

    /** The hotkey modifier that the hint shows ("CTRL" or "CTRL+SHIFT"). */
    public static class Hotkeys {
        public final String modifier;

        public Hotkeys(String modifier) {
            this.modifier = modifier;
        }
    }

    /** A short message for the user, shown as a toast by the drawer activity. */
    public static class ToastEvent {
        public final String message;

        public ToastEvent(String message) {
            this.message = message;
        }
    }

    /** The drawer as the quick connect listener sees it. */
    static class ActivityHolder {
        final SshNavigationDrawerActivity drawer;

        ActivityHolder(SshNavigationDrawerActivity drawer) {
            this.drawer = drawer;
        }
    }

    /** The drawer as the session events listener sees it. */
    static class ListenerHolder {
        final SshNavigationDrawerActivity drawer;

        ListenerHolder(SshNavigationDrawerActivity drawer) {
            this.drawer = drawer;
        }
    }

    /** Opens the editors of the snippets and knock sequences picked for editing in the Snippets section. */
    public class SelectionHandler {
        void editSnippet(SnippetDBModel snippet) {
            showOnBackStack(SnippetFragment.newInstance(snippet));
        }

        void editPortKnocking(PortKnockingDBModel portKnocking) {
            showOnBackStack(PortKnockingFragment.newInstance(portKnocking));
        }
    }

    /** The Terminals entry's badge: the number of open sessions. */
    public class BadgeUpdater {
        public void update(Long completedId) {
            int open = SessionManager.getInstance().getActiveTerminalConnection().size();
            ((TextView) findViewById(R.id.nav_terminals)).setText(open == 0 ? getString(R.string.section_terminals)
                    : getString(R.string.section_terminals_count, getString(R.string.section_terminals), open));
        }
    }

    /** The history list's listener of the drawer (DrawerEntryHolder). */
    public class HistoryHandler {
    }

    /** The quick connect screen while it is shown: its suggestions are loaded again on request. */
    class QuickConnectPanel {
        void initSuggestions() {
            Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (content instanceof QuickConnectFragment) {
                ((QuickConnectFragment) content).onPanelShown();
            }
        }
    }

    /**
     * Shows and opens what the drawer's listeners pick: a known host's screen (hostFragment), a
     * history entry's details, and connections, to connect to or to save as hosts.
     */
    class Presenter {
        void refresh() {
            if (hostFragment != null) {
                showOnBackStack(hostFragment);
            }
        }

        /** With connect, a session opens; without, the connection is saved as a host. */
        void open(Connection connection, boolean connect) {
            if (connect) {
                TerminalConnectionManager.startTerminalSession(SshNavigationDrawerActivity.this, connection);
            } else {
                connectionActions.onAddToHost((BaseConnection) connection);
            }
        }

        /** The entry's details over the list, on the back stack; its add to hosts comes back through addToHost. */
        void showDetails(UsedHost host, ResultReceiver addToHost) {
            ((FloatingActionButton) findViewById(R.id.floating_action_button)).hide(false);
            showOnBackStack(HistoryDetailsFragment.Factory.newInstance(host, addToHost));
        }

        /** An entry connects again, through its saved host (with its credentials) while that exists. */
        void connectAgain(Connection connection) {
            Host saved = connection instanceof UsedHost && ((UsedHost) connection).isHostHistory()
                    ? App.getInstance().getHostsDBAdapter().getApplicationModel(((UsedHost) connection).getHostId()) : null;
            TerminalConnectionManager.startTerminalSession(SshNavigationDrawerActivity.this, saved != null ? saved : connection);
        }
    }

    /** What the drawer keeps across recreation. */
    public static class NavigationState extends ViewModel {
        private final MutableLiveData<Integer> backStackIndex = new MutableLiveData<>();
        private final MutableLiveData<Boolean> navigationEnabled = new MutableLiveData<>(true);

        public MutableLiveData<Integer> getBackStackIndex() {
            return backStackIndex;
        }

        public MutableLiveData<Boolean> getNavigationEnabled() {
            return navigationEnabled;
        }
    }

    /** Switches the content to a section once the drawer has closed, and opens groups. */
    public class GroupsController {
        public void onSectionClosed(Section section) {
            showSection(section);
        }

        /** The Hosts section shows the group's content. */
        static void access$3400(GroupsController controller, GroupDBModel group) {
            SshNavigationDrawerActivity activity = controller.getOuter();
            if (activity.currentSection != Section.Hosts) {
                activity.showSection(Section.Hosts);
                activity.getSupportFragmentManager().executePendingTransactions();
            }
            Fragment hosts = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (hosts instanceof BaseListFragment) {
                ((BaseListFragment) hosts).openGroup(group.getIdInDatabase());
            }
        }

        private SshNavigationDrawerActivity getOuter() {
            return SshNavigationDrawerActivity.this;
        }
    }

    /** Fades the floating action menu with the animator's value. */
    public class AnimationHandler {
        public void handleAnimationUpdate(ValueAnimator animator) {
            fabMenu.setAlpha((Float) animator.getAnimatedValue());
        }
    }

    private static final Map<Section, Callable<Fragment>> SECTION_SCREENS = new EnumMap<>(Section.class);

    static {
        registerSection(Section.Terminals, ActiveConnectionsFragment::new);
        registerSection(Section.Hosts, HostsFragment::new);
        registerSection(Section.Snippets, SnippetsFragment::new);
        registerSection(Section.History, HistoryFragment::new);
        registerSection(Section.PFRules, RulesListFragment::new);
        registerSection(Section.KnownHosts, KnownHostsListFragment::new);
        registerSection(Section.Sftp, SftpFragment::new);
        registerSection(Section.Identities, SelectIdentityFragment::new);
        registerSection(Section.Settings, SettingsHostFragment::new);
    }

    /** An area's screen for its section; sections without one show nothing. */
    public static void registerSection(Section section, Callable<Fragment> screen) {
        SECTION_SCREENS.put(section, screen);
    }

    private final HotkeyHandler hotkeyHandler = new HotkeyHandler();

    DrawerLayout drawerLayout;
    FloatingActionMenu fabMenu;
    private Toolbar toolbar;
    private NavigationDrawerToggle drawerToggle;

    long lastDrawerOpenTime;
    NavigationState navigationState;
    Section pendingSection;
    /** A quick connect screen to pop once the state may change again. */
    boolean popPending;
    Section currentSection = Section.Hosts;
    Section previousSection = Section.Terminals;
    final GroupsController groupsController = new GroupsController();
    private SyncPanelViewHolder syncPanel;
    final SnippetDBAdapter snippetDbAdapter = App.getInstance().getSnippetDBAdapter();
    final PortKnockingDBAdapter portKnockingDbAdapter = App.getInstance().getPortKnockingDBAdapter();
    final SelectionHandler selectionHandler = new SelectionHandler();
    final BadgeUpdater badgeUpdater = new BadgeUpdater();
    final HistoryHandler historyHandler = new HistoryHandler();
    final QuickConnectPanel quickConnectFragment = new QuickConnectPanel();
    final Presenter presenter = new Presenter();
    /** The known host's screen the presenter shows next. */
    Fragment hostFragment;
    KnownHostListener knownHostListener;
    private UsedHostListener usedHostListener;
    private PFRulesAdapterListener rulesActions;
    private IdentityAdapterListener identityActions;
    /** The prompt for the account's password while its keys are missing (DrawerBillingCallback). */
    AlertDialog keyPrompt;
    boolean keyEntered;
    private SessionListener sessionListener;
    /** The account's profile is still to be fetched once its keys are there (DrawerKeyStoredCallback). */
    boolean keyRequestPending = true;
    private HostsAdapterListener hostsActions;
    private GroupsAdapterListener groupsActions;

    /**
     * Removes selected groups: each is deleted and kept marked for the next sync; its hosts and
     * groups move to the parent group.
     */
    final GroupActionHandler groupActionHandler = new GroupActionHandler() {
        @Override
        public void onGroupSelected(GroupDBModel group) {
        }

        @Override
        public void onGroupsSelected(List<GroupDBModel> groups, Long parentGroupId) {
            App app = App.getInstance();
            for (GroupDBModel group : groups) {
                // What was in the group moves up to the parent the selection reports.
                for (HostDBModel host : app.getHostsDBAdapter().getItemsListByGroupId(group.getIdInDatabase())) {
                    host.setGroupId(parentGroupId);
                    app.getHostApiAdapter().putItem(host);
                }
                for (GroupDBModel child : app.getGroupDBAdapter().getItemsListByGroupId(group.getIdInDatabase())) {
                    child.setParentGroupId(parentGroupId);
                    app.getGroupApiAdapter().putItem(child);
                }
                app.getGroupApiAdapter().deleteItem(group);
            }
        }
    };

    /**
     * The open connections screen's actions: a row shows its session, duplicate opens one more
     * session like it, add to hosts saves it as a host, delete closes the sessions.
     */
    final ConnectionActionListener connectionActions = new ConnectionActionListener() {
        @Override
        public void onConnectionClick(ActiveConnection connection, int sessionId) {
            TerminalConnectionManager.openActiveTerminalSession(SshNavigationDrawerActivity.this, sessionId);
        }

        @Override
        public void onConnect(BaseConnection connection) {
            TerminalConnectionManager.openActiveTerminalSession(SshNavigationDrawerActivity.this, (int) connection.getId());
        }

        @Override
        public void onDuplicate(BaseConnection connection) {
            TerminalConnectionManager.startTerminalSession(SshNavigationDrawerActivity.this, connection.cloneConnection());
        }

        @Override
        public void onAddToHost(BaseConnection connection) {
            App.getInstance().getHostsManager().addHost(new Host(connection.getHost(), connection.getAlias(),
                    connection.getSshProperties(), connection.getTelnetProperties(), connection.getLocalProperties(),
                    null, connection.getBackspaceType()));
        }

        @Override
        public void onDelete(long[] connectionIds) {
            for (long id : connectionIds) {
                SessionManager.getInstance().disconnectTerminalSession((int) id, true);
            }
        }
    };

    /**
     * The history list's actions, through the drawer's UsedHostListener: an entry connects again
     * (through its saved host while that exists, so with its credentials), shows its details, or
     * is saved as a host.
     */
    final ConnectionCallback historyActions = new ConnectionCallback() {
        @Override
        public void onAddToHost(Connection connection) {
            presenter.open(connection, false);
        }

        @Override
        public void onConnectionSelected(UsedHost host) {
            usedHostListener.onConnectionSelected(host);
        }

        @Override
        public void onUsedHostSelected(UsedHost host) {
            usedHostListener.onUsedHostSelected(host);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        fabMenu.setOnMenuToggleListener(new DrawerMenuListener(this));

        drawerToggle = new NavigationDrawerToggle(this, this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        DrawerActivityClickListener entryListener = new DrawerActivityClickListener(this);
        for (Section section : Section.values()) {
            findViewById(section.entryId).setOnClickListener(entryListener);
        }
        // The drawer's account entry, and the account header, open the account screen.
        View.OnClickListener openAccount = view -> startActivity(new Intent(this, UserProfileActivity.class));
        findViewById(R.id.nav_account).setOnClickListener(openAccount);
        syncPanel = new SyncPanelViewHolder((NavigationView) findViewById(R.id.nav_header), this, openAccount);

        hostsActions = new HostsAdapterListener(this, this, new DrawerBadgeObserver(badgeUpdater),
                id -> App.getInstance().getHostApiAdapter().deleteItem(
                        App.getInstance().getHostsDBAdapter().getItemByLocalId(id)),
                connection -> TerminalConnectionManager.startTerminalSession(this, connection),
                App.getInstance().getHostsDBAdapter());
        groupsActions = new GroupsAdapterListener(this);
        knownHostListener = new KnownHostListener(new ListenerHolder(this));
        usedHostListener = new UsedHostListener(new ListenerHolder(this));
        rulesActions = new PFRulesAdapterListener(this, this, () -> { }, App.getInstance().getPFRulesDBAdapter());
        identityActions = new IdentityAdapterListener(this, App.getInstance().getIdentityApiAdapter(),
                App.getInstance().getIdentityDBAdapter());

        navigationState = ViewModelProviders.of(this).get(NavigationState.class);
        navigationState.getNavigationEnabled().observe(this, new DrawerBooleanObserver(this));

        if (savedInstanceState == null) {
            AppRater.incrementLaunchCount(preferences);
            AppRater.showIfNeeded(this);
            // A signed-out user sees the premium features once a month, from a month after install.
            new PremiumPromptHelper(this).shouldShowPurchaseScreen();
        } else {
            currentSection = Section.valueOf(savedInstanceState.getString("section", currentSection.name()));
        }
        showSection(currentSection);
        openLoginIfAsked(getIntent());

        // The sessions ask for a sync (a new history entry) through the launcher.
        sessionListener = new SessionListener(new ListenerHolder(this));
        SessionManager.getInstance().setSessionEventListener(sessionListener);
        // This device's push token, kept and sent to the account when it changes.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new FcmTokenListener(this))
                .addOnFailureListener(new LoggingFailureListener(this));
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetch().addOnCompleteListener(new RemoteConfigListener(remoteConfig));
    }

    /** A signed-in account: its profile once its keys are there, and a sync. */
    @Override
    protected void onResume() {
        super.onResume();
        badgeUpdater.update(null);
        App.getInstance().getSyncServiceHelper().addListener(this);
        TermiusStorage storage = TermiusStorage.getInstance();
        if (storage.isUserAuthorized() && storage.getPreferences().getBoolean("unauthorized_request", false)) {
            // The server no longer knows this device's key (signed out elsewhere).
            storage.getPreferences().edit().remove("unauthorized_request").apply();
            ConfirmationDialog.show(this, R.string.signed_out_title, R.string.signed_out_message, LogoutConfirmedCallback.INSTANCE);
        } else if (storage.isUserAuthorized() && !storage.getKeyStore().hasKeys() && keyPrompt == null) {
            showKeyPrompt();
        }
        if (TermiusStorage.getInstance().isUserAuthorized()) {
            if (keyRequestPending) {
                new DrawerKeyStoredCallback(this, TermiusStorage.getInstance().getKeyStore()).onKeyStored();
            }
            // Posted: the sync asks for a resumed launcher.
            drawerLayout.post(sessionListener::onSyncRequested);
        }
    }

    @Override
    protected void onPause() {
        App.getInstance().getSyncServiceHelper().removeListener(this);
        super.onPause();
    }

    /**
     * The server's answer to a logout asked for here: the account is wiped and the sign-in shown.
     * A request refused for this app's version (490) opens the update screen.
     */
    @Override
    public void onServiceCallback(int status, Bundle bundle) {
        if ("action_logout".equals(bundle.getString("bundle_action"))) {
            AccountLogout.logoutAndOpenLogin(this);
        } else if (status == 490) {
            UpdateInfoActivity.launch(this);
        }
    }

    /** The logout was confirmed: it goes through the account's logout on the server. */
    static void logoutConfirmed() {
        App.getInstance().getSyncServiceHelper().startExperimentalLogout();
    }

    /** Asks for the account's password, which makes the account's keys (they are missing). */
    private void showKeyPrompt() {
        EditText password = new EditText(this);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        DrawerBillingCallback callback = new DrawerBillingCallback(this);
        keyPrompt = new AlertDialog.Builder(this)
                .setTitle(R.string.key_prompt_title)
                .setMessage(R.string.key_prompt_message)
                .setView(password)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        callback.onKeyAccepted(TermiusStorage.getInstance().getUsername(), password.getText().toString()))
                .setNegativeButton(R.string.cancel, (dialog, which) -> callback.onCancelled())
                .setOnDismissListener(dialog -> {
                    if (keyPrompt != null) {
                        callback.onDialogDismissed();
                    }
                })
                .show();
    }

    /** The password typed in the key prompt makes the account's keys; the profile follows. */
    void makeKeys(String email, String password) {
        App.getInstance().getSyncServiceHelper().generateKeys(
                new DrawerKeyStoredCallback(this, TermiusStorage.getInstance().getKeyStore()), null, email, password);
    }

    /** The remote configuration fetched: its values take effect. */
    static void onRemoteConfigFetched(FirebaseRemoteConfig remoteConfig, Task<Void> task) {
        if (task.isSuccessful()) {
            remoteConfig.activate();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openLoginIfAsked(intent);
    }

    /** After a logout the launcher is opened with VIEW_LOGIN_FRAGMENT: it shows the sign-in screen. */
    private void openLoginIfAsked(Intent intent) {
        if (intent != null && "VIEW_LOGIN_FRAGMENT".equals(intent.getAction())) {
            intent.setAction(null);
            startActivity(new Intent(this, LoginActivity.class).setAction("sa_action_login"));
        }
    }

    /** A sign-in, or a logout, shows the account header again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetHeader(ResetHeaderEvent event) {
        syncPanel.updateNavHeaderState(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetHeaderAfterLogout(ResetHeaderAfterLogoutEvent event) {
        syncPanel.updateNavHeaderState(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ActiveConnectionsFragment) {
            ((ActiveConnectionsFragment) fragment).setActionListener(connectionActions);
            ((ActiveConnectionsFragment) fragment).setQuickConnectListener(view -> openQuickConnect());
        } else if (fragment instanceof QuickConnectFragment) {
            ((QuickConnectFragment) fragment).setListener(new PopFragmentListener(new ActivityHolder(this)));
        } else if (fragment instanceof HistoryFragment) {
            ((HistoryFragment) fragment).setConnectionHandler(
                    new HistoryConnectionHandler(this, historyActions, new DrawerEntryHolder(historyHandler)));
        } else if (fragment instanceof SnippetsFragment) {
            ((SnippetsFragment) fragment).setCallback(new DrawerItemSelectionCallback(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("section", currentSection.name());
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (popPending) {
            popPending = false;
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (content instanceof BaseListFragment && ((BaseListFragment) content).onBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    public Section getCurrentSection() {
        return currentSection;
    }

    /** What a tap on a host row, or removing selected hosts, does. */
    public HostConnector getHostsActions() {
        return hostsActions;
    }

    /** What a tap on a group row, or removing selected groups, does. */
    public GroupActionHandler getGroupsActions() {
        return groupsActions;
    }

    /** Opens a terminal session for the host. */
    public void connectToHost(Host host) {
        TerminalConnectionManager.startTerminalSession(this, host);
    }

    /** A saved host picked from a known host's matches: it connects (KnownHostListener). */
    public void openHost(Host host) {
        knownHostListener.onConnectionSelected(host);
    }

    /** What a pick among the known hosts does (KnownHostListener). */
    public HostsCallback.Listener getKnownHostsActions() {
        return knownHostListener;
    }

    /** The actions on the port-forwarding rules' rows (PFRulesAdapterListener). */
    public PFRulesAdapter getRulesActions() {
        return rulesActions;
    }

    /** The actions on saved identities (IdentityAdapterListener). */
    public IdentityActions getIdentityActions() {
        return identityActions;
    }

    /** A rule's row: the rule editor, on the back stack. */
    void editRule(RuleDBModel rule) {
        showOnBackStack(PortForwardingFragment.newInstance(rule));
    }

    /** One identity to delete: asked first, then removed and synced. */
    void selectIdentity(long id, Identity identity) {
        String title = identity.getTitle() != null && !identity.getTitle().isEmpty() ? identity.getTitle() : identity.getUsername();
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.delete_identity_prompt, title))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    identityActions.deleteIdentities(new long[]{id});
                    KeysProvider.notifyKeysChanged();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** A screen over the current one, on the back stack. */
    void showOnBackStack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /** Puts the section's screen in the content frame, or nothing while it has none. */
    public void showSection(Section section) {
        if (section != currentSection) {
            previousSection = currentSection;
        }
        currentSection = section;
        pendingSection = null;
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The floating add button belongs to the screens that show it (History, Identities).
        FloatingActionButton addButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
        addButton.hide(false);
        addButton.setOnClickListener(null);
        Callable<Fragment> screen = SECTION_SCREENS.get(section);
        try {
            if (screen != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, screen.call()).commit();
            } else if (current != null) {
                getSupportFragmentManager().beginTransaction().remove(current).commit();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        updateTitle();
    }

    /** A drawer entry: its section opens once the drawer has closed. */
    public void onViewClicked(View view) {
        for (Section section : Section.values()) {
            if (section.entryId == view.getId()) {
                pendingSection = section;
            }
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            view.post(new DrawerActivityRunnable(this));
        }
    }

    /** Opens the section picked while the drawer was not open. */
    public void runDeferredAction() {
        if (pendingSection != null) {
            showSection(pendingSection);
        }
    }

    /** While a screen edits or selects (FlagHolder false), the drawer and the menu are locked. */
    public void onStateChanged(Boolean enabled) {
        boolean on = enabled == null || enabled;
        drawerLayout.setDrawerLockMode(on ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        fabMenu.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /** An open drawer closes the floating action menu. */
    public static void onDrawerStateChanged(SshNavigationDrawerActivity activity, Boolean open) {
        if (open != null && open) {
            activity.fabMenu.close(false);
        }
    }

    public void onFabMenuToggled(boolean opened) {
        drawerLayout.setDrawerLockMode(opened ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** The app's name while the drawer is open, else the current section's title. */
    public void updateTitle() {
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        setTitle(open ? R.string.app_name : currentSection.titleResId);
    }

    public void clearSelection() {
        fabMenu.close(false);
    }

    /** A session opened or ended: the Terminals badge counts again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionCreated(SessionCreatedEvent event) {
        badgeUpdater.update(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionDisconnected(SessionDisconnectedEvent event) {
        badgeUpdater.update(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event) {
        Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationFlag(FlagHolder flag) {
        navigationState.getNavigationEnabled().setValue(flag.enabled);
    }

    /**
     * Hotkeys come with the modifier the settings name: Ctrl, or Ctrl+Shift. The digit keys open
     * their section, 0 the previous one.
     */
    @Override
    protected boolean handleHotkey(KeyEvent event) {
        boolean shift = getString(R.string.settings_hotkeys_use_ctrl_shift).equals(preferences.getString(
                getString(R.string.settings_key_hotkeys_settings), getString(R.string.settings_hotkeys_default_value)));
        if (!event.isCtrlPressed() || (shift && !event.isShiftPressed())) {
            return false;
        }
        boolean handled = hotkeyHandler.handleKeyEvent(this, event);
        if (handled && event.getAction() == KeyEvent.ACTION_UP) {
            int index = event.getKeyCode() - KeyEvent.KEYCODE_1;
            if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
                showSection(previousSection);
            } else if (index >= 0 && index < Section.values().length) {
                showSection(Section.values()[index]);
            }
        }
        return handled;
    }

    @Override
    public String getHotkeyString(int index) {
        return index < Section.values().length ? getString(Section.values()[index].titleResId) : "";
    }

    @SuppressWarnings("unchecked")
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void openQuickConnect() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new QuickConnectFragment()).addToBackStack(null).commit();
    }

    @Override
    public String getResourceString(int resId) {
        return getString(resId);
    }

    @Override
    public String getSwitchTargetName() {
        return getString(previousSection.titleResId);
    }

    @Override
    public boolean isSidePanelOpen() {
        return false;
    }

    @Override
    public void showKeyboardHelp() {
        showHotkeysHint();
    }
}
