/*
 * Keeps sessionIds as a copy of SessionManager's terminal session ids, and every pager position,
 * tab title and page lookup indexes into it. PagesAdapter builds a TerminalPage per id and tracks
 * the live ones by id, which getPage hands to the tab manager through TerminalPageProvider. The
 * list is re-read on a new intent, on UpdateEvent and when the session storage service connects.
 * Each page change redraws tab titles and points the side panel manager at the shown session.
 * KeyboardPanel reads the shown session through a supplier and is the input transformer every page
 * applies.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyboardPanel;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.events.ShortcutsOpenedEvent;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelFragment;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelManager;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanelController;
import com.server.auditor.ssh.client.ssh.terminal.tabs.TerminalTabManager;
import com.server.auditor.ssh.client.utils.EventBus;

import core.common.base.theme.ColorSchemeDefaults;
import lib.terminal.core.session.TerminalSession;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The terminal screen: one page per open session, opened on the session named by the intent.
 * Closes itself when the last session is closed. A side drawer at the end edge holds the side
 * panel (snippets and command history, quick connect, SFTP) for the shown session; its menu
 * picks the panel.
 */
public class TerminalActivity extends AppCompatActivity implements TerminalPageProvider {

    /**
     * When the extra is absent it reads as -1, which matches no id, so the pager stays on its
     * current page.
     */
    public static final String EXTRA_SESSION_ID = "terminal_session_id";

    /** Asks the screen to re-read its sessions. */
    public static class UpdateEvent {
    }

    /** Posted when the SFTP panel of the screen is shown. */
    public static class SftpScreenShownEvent {
    }

    /**
     * Session ids in pager order, refilled by reloadSessions.
     */
    private final List<Integer> sessionIds = new ArrayList<>();
    private ViewPager pager;
    private PagesAdapter adapter;
    private KeyboardPanel keyboardPanel;
    private TerminalTabManager tabManager;
    private DrawerLayout drawerLayout;
    private SidePanelManager sidePanelManager;
    private SidePanelFragment sidePanel;
    /**
     * Set by ShortcutsOpenedEvent and cleared in onResume, so the key rows are rebuilt once when
     * the screen returns.
     */
    private boolean shortcutsOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminal_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        pager = findViewById(R.id.terminal_pager);
        // The supplier is called at each key press, so keys go to the session shown at that
        // moment.
        keyboardPanel = new KeyboardPanel(this, (ScrollView) findViewById(R.id.additional_keys),
                ColorSchemeDefaults.getDefaultName(), true, this::getCurrentSession);
        // The adapter must exist before attachViewPager and before showSession, whose reload calls
        // notifyDataSetChanged on it.
        adapter = new PagesAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabManager = new TerminalTabManager(this, findViewById(R.id.terminal_tabs_container));
        tabManager.setTerminalSessions(this);
        tabManager.attachViewPager(pager);
        tabManager.applyTheme(ColorSchemeDefaults.getDefaultName());
        // Each page change redraws the tab titles and retargets the side panel to the newly shown
        // session.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabManager.refreshTabTitles();
                updateSidePanelSession();
            }
        });
        // Registered here and unregistered in onDestroy; the handlers run on the main thread and
        // touch the adapter and views.
        EventBus.getInstance().register(this);
        drawerLayout = findViewById(R.id.terminal_drawer_layout);
        // The panel's close action shuts the end drawer without animation; PanelDrawerListener
        // relays open and close to the panel.
        sidePanelManager = new SidePanelManager(this, view -> drawerLayout.closeDrawer(GravityCompat.END, false),
                drawerLayout, new PanelDrawerListener());
        sidePanel = new SidePanelFragment();
        sidePanel.setSidePanelManager(sidePanelManager);
        // commitNow attaches the fragment synchronously, so sidePanel is in place for the calls
        // just below.
        getSupportFragmentManager().beginTransaction().replace(R.id.side_panel_container, sidePanel).commitNow();
        // Loads the session list and moves to the requested one; with no sessions the reload has
        // already called finish.
        showSession(getIntent().getIntExtra(EXTRA_SESSION_ID, -1));
        if (!sessionIds.isEmpty()) {
            sidePanel.showPanel(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id is its PanelType ordinal, so onOptionsItemSelected can index values()
        // with it directly.
        menu.add(Menu.NONE, SidePanelController.PanelType.Snippets.ordinal(), Menu.NONE, R.string.snippets_title);
        menu.add(Menu.NONE, SidePanelController.PanelType.QC.ordinal(), Menu.NONE, R.string.side_panel_quick_connect);
        menu.add(Menu.NONE, SidePanelController.PanelType.Sftp.ordinal(), Menu.NONE, R.string.side_panel_sftp);
        return true;
    }

    /** The menu's entries pick the side panel and open the drawer on it. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids below the enum's size are panel items: the Sftp item's id is
        // PanelType.Sftp.ordinal(), and values() at that index gives Sftp back. Any other id falls
        // through to the default handling.
        if (item.getItemId() < SidePanelController.PanelType.values().length) {
            sidePanel.showPanel(SidePanelController.PanelType.values()[item.getItemId()]);
            drawerLayout.openDrawer(GravityCompat.END, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest request.
        setIntent(intent);
        showSession(intent.getIntExtra(EXTRA_SESSION_ID, -1));
    }

    /** The keys row shows the shortcuts again if the shortcuts screen was opened meanwhile. */
    @Override
    protected void onResume() {
        super.onResume();
        if (shortcutsOpened) {
            shortcutsOpened = false;
            keyboardPanel.reloadShortcuts();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void showSession(int sessionId) {
        // The reload comes first so the lookup below sees sessions opened since the last one.
        reloadSessions();
        int position = sessionIds.indexOf(sessionId);
        // An id not in the list, such as -1 or a closed session, leaves the current page
        // unchanged.
        if (position >= 0) {
            pager.setCurrentItem(position, false);
        }
        updateSidePanelSession();
    }

    /** The side panel works on the shown session. */
    private void updateSidePanelSession() {
        int sessionId = getCurrentSessionId();
        // Skipped while no session is shown (-1) or before onCreate has built the manager.
        if (sidePanelManager != null && sessionId != -1) {
            sidePanelManager.setTabId(sessionId);
            sidePanelManager.setConnection(SessionManager.getInstance().getActiveConnection(sessionId));
        }
    }

    private void reloadSessions() {
        // The list is cleared and refilled; getItemPosition then drops pages whose session is gone
        // and moves the others to their new index.
        sessionIds.clear();
        sessionIds.addAll(SessionManager.getInstance().getTerminalSessionIds());
        adapter.notifyDataSetChanged();
        tabManager.refreshTabTitles();
        if (sessionIds.isEmpty()) {
            // finish() does not stop the caller: showSession goes on, and getCurrentSessionId
            // yields -1 on the empty list.
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(UpdateEvent event) {
        reloadSessions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShortcutsOpened(ShortcutsOpenedEvent event) {
        shortcutsOpened = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionsChanged(SessionManager.OnSessionStorageServiceConnectedEvent event) {
        reloadSessions();
    }

    public int getCurrentSessionId() {
        int position = pager.getCurrentItem();
        // The pager can point past a list that a reload just shrank. For example, position 2 with
        // two sessions yields -1.
        return position < sessionIds.size() ? sessionIds.get(position) : -1;
    }

    private TerminalSession getCurrentSession() {
        // With -1 no session is found, and KeyboardPanel then drops the key because it checks for
        // null.
        return SessionManager.getInstance().getTerminalSession(getCurrentSessionId());
    }

    /** Its Ctrl and Alt keys apply to what is typed into the pages. */
    public KeyboardPanel getKeyboardPanel() {
        return keyboardPanel;
    }

    @Override
    public TerminalPage getPage(int position) {
        // The map holds only pages the adapter currently has, so a page destroyed off-screen
        // yields null even for a valid position.
        return position < sessionIds.size() ? adapter.pages.get(sessionIds.get(position)) : null;
    }

    @Override
    public String getPageTitle(int position) {
        ActiveConnection connection = SessionManager.getInstance().getActiveConnection(sessionIds.get(position));
        // A session whose connection is gone gets an empty title.
        return connection != null ? titleOf(this, connection) : "";
    }

    /** A session's title: the alias, else the address; a local shell without alias is "Local". */
    public static String titleOf(Context context, Connection connection) {
        // With alias "web" the title is "web"; with no alias and host "db01" it is "db01"; with
        // neither it is the local title string.
        if (!TextUtils.isEmpty(connection.getAlias())) {
            return connection.getAlias();
        }
        return TextUtils.isEmpty(connection.getHost()) ? context.getString(R.string.terminal_local_title) : connection.getHost();
    }

    /** Tells the shown panel when the drawer has opened or closed. */
    private class PanelDrawerListener extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
            sidePanel.onPanelShown();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            sidePanel.onPanelHidden();
        }
    }

    private class PagesAdapter extends FragmentStatePagerAdapter {

        /**
         * Session id to live page, filled in instantiateItem and emptied in destroyItem.
         */
        final Map<Integer, TerminalPage> pages = new HashMap<>();

        PagesAdapter(FragmentManager fm) {
            // Only the shown page is resumed; the others are held at a lower lifecycle state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Called only for positions with no existing or saved fragment; the id goes into the
            // arguments, so a recreated page still finds its session.
            return TerminalPage.newInstance(sessionIds.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super may return a restored fragment without calling getItem, so the map is filled
            // here to cover both paths.
            TerminalPage page = (TerminalPage) super.instantiateItem(container, position);
            pages.put(page.getSessionId(), page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            pages.remove(((TerminalPage) object).getSessionId());
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = sessionIds.indexOf(((TerminalPage) object).getSessionId());
            // POSITION_NONE makes the pager remove a page whose session is gone; an index moves a
            // page whose session shifted in the list.
            return position >= 0 ? position : POSITION_NONE;
        }

        @Override
        public int getCount() {
            return sessionIds.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TerminalActivity.this.getPageTitle(position);
        }
    }
}
