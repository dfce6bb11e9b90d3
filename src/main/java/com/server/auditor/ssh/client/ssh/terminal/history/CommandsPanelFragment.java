/*
 * Side-panel fragment that hosts a snippets page and a command history page in a swipeable pager,
 * with tabs drawn in the activity's shared tab layout. Callers set the connection type, the
 * history commands and the two PanelListeners. onCreate then builds both pages, and onCreateView
 * binds them to the pager, connects the execute switch to its preference and registers on the
 * event bus. onStart and onStop attach the page listener and show or hide the tabs. Bus events for
 * session switches and action-view visibility adjust the history tab and the bottom switcher. Page
 * 0 is snippets and page 1 is history.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.PanelListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SessionSwitchedEvent;
import com.server.auditor.ssh.client.pager.TitledPagerAdapter;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.widget.ScrollableViewPager;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CommandsPanelFragment extends Fragment implements SidePanel {
    private ScrollableViewPager pager;
    private PageChangeListener pageListener;
    private TabLayout tabLayout;
    /**
     * Filled in onCreate with the snippets page at index 0 and the history page at index 1;
     * updatePanelVisibility and onPageSelected rely on those positions.
     */
    private List<SidePanel> panels;
    private SnippetsFragment commandsPage;
    private CommandHistoryFragment historyPage;
    private List<String> historyCommands;
    private PanelListener executeListener;
    private PanelListener sendListener;
    private ConnectionType connectionType;
    /**
     * Bar holding the execute switch, toggled by updatePanelVisibility and by the action-view
     * handler.
     */
    private View bottomSwitcher;
    /**
     * Lets onResume post the update event only on the first resume of this instance.
     */
    private boolean firstResume = true;

    /**
     * Applies the connection type to the history tab. Telnet disables the tab and pins the pager
     * to the snippets page, ssh enables it again, and any other type or null leaves the tab and
     * the pager as they are.
     */
    private void updateHistoryTab() {
        // Relies on the TabLayout's first child being the strip that holds one view per tab; with
        // fewer than two tabs nothing changes.
        if (tabLayout.getChildCount() > 0) {
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            if (tabStrip.getChildCount() > 1) {
                // the last tab is the history page, disabled for telnet connections
                View historyTab = tabStrip.getChildAt(tabStrip.getChildCount() - 1);
                ConnectionType connectionType = this.connectionType;
                if (connectionType != null) {
                    switch (connectionType) {
                        case telnet:
                            historyTab.setEnabled(false);
                            pager.lockScroll();
                            // Moves to page 0 so the pager does not stay on the history page while
                            // that tab is disabled and swiping is locked.
                            pager.setCurrentItem(0, true);
                            break;
                        case ssh:
                            historyTab.setEnabled(true);
                            pager.unlockScroll();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.snippets_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Pairs with the unregister call in onDestroyView().
        EventBus.getInstance().register(this);
        View view = inflater.inflate(R.layout.commands_fragment, container, false);
        pager = (ScrollableViewPager) view.findViewById(R.id.commands_pager);
        TitledPagerAdapter adapter = new TitledPagerAdapter(getChildFragmentManager());
        // Uses the list built in onCreate(). panels stays null until onCreate() has run.
        adapter.setItems(panels);
        pager.setAdapter(adapter);
        // Found through getActivity(), outside this fragment's own layout. onStart() and onStop()
        // show and hide the same view.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);
        // Tabs are built from the pager's adapter, so the adapter has to be set first, as it is
        // above.
        tabLayout.setupWithViewPager(pager);
        bottomSwitcher = view.findViewById(R.id.terminal_side_panel_bottom_switcher);
        SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.execution_switcher);
        AppPreferences preferences = TermiusStorage.getInstance().getPreferences();
        // Defaults to true when the preference was never written, the same default
        // TerminalSnippetManager uses when it reads this key.
        switchCompat.setChecked(preferences.getBoolean("key_sidepanel_command_execute", true));
        switchCompat.setOnCheckedChangeListener(new ExecuteSwitchListener(preferences));
        // Applies whatever connection type was set before creation; later changes come through
        // onSessionSwitched.
        updateHistoryTab();
        return view;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * Read in onCreate() when the pages are created. A later call does not reach the history page.
     */
    public void setSendListener(PanelListener listener) {
        this.sendListener = listener;
    }

    /**
     * Must be called before onCreate(), which hands the list to the history page.
     */
    public void setHistoryCommands(List<String> list) {
        this.historyCommands = list;
    }

    @Subscribe
    public void actionViewVisabilityObserver(ActionViewVisibilityEvent actionViewVisibilityEvent) {
        // While an action view is shown the switcher stays hidden; once it goes away, its
        // visibility is worked out again from the current page.
        if (actionViewVisibilityEvent.isVisible()) {
            bottomSwitcher.setVisibility(View.GONE);
        } else {
            updatePanelVisibility(pager.getCurrentItem());
        }
    }

    @Override
    public void onPanelHidden() {
        SnippetsFragment snippetsFragment = this.commandsPage;
        if (snippetsFragment != null) {
            snippetsFragment.onPanelHidden();
        }
        CommandHistoryFragment commandHistoryFragment = this.historyPage;
        if (commandHistoryFragment != null) {
            commandHistoryFragment.onPanelHidden();
        }
    }

    /**
     * Read in onCreate() when the pages are created. A later call does not reach the snippets page.
     */
    public void setExecuteListener(PanelListener listener) {
        this.executeListener = listener;
    }

    @Override
    public boolean onKeyDown(int direction) {
        ViewPager viewPager = pager;
        // Reports whether the pager can still scroll horizontally in the given direction, and
        // answers false before the view exists.
        return viewPager != null ? viewPager.canScrollHorizontally(direction) : false;
    }

    @Override
    public void onPanelShown() {
        // Assumes onCreate() has run, because both pages are null before then.
        commandsPage.clearSearch();
        historyPage.refresh();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The pages are created here, before the view, so onCreateView can hand the finished list
        // to the adapter.
        panels = new ArrayList<>(2);
        commandsPage = new SnippetsFragment();
        commandsPage.setListener(executeListener);
        historyPage = new CommandHistoryFragment();
        historyPage.setListener(sendListener);
        historyPage.setCommands(historyCommands);
        panels.add(commandsPage);
        panels.add(historyPage);
        super.onCreate(bundle);
    }

    /**
     * Shows the bottom switcher only when the page at position has at least one entry; for
     * example, on page 1 with a history count of 0 it becomes GONE. Positions other than 0 and 1,
     * or a page not yet created, leave it unchanged.
     */
    public void updatePanelVisibility(int position) {
        if (position == 0) {
            SnippetsFragment snippetsFragment = this.commandsPage;
            if (snippetsFragment != null) {
                if (snippetsFragment.getSnippetsCount() > 0) {
                    bottomSwitcher.setVisibility(View.VISIBLE);
                } else {
                    bottomSwitcher.setVisibility(View.GONE);
                }
            }
        }
        if (position == 1) {
            CommandHistoryFragment commandHistoryFragment = this.historyPage;
            if (commandHistoryFragment != null) {
                if (commandHistoryFragment.getHistoryCount() > 0) {
                    bottomSwitcher.setVisibility(View.VISIBLE);
                } else {
                    bottomSwitcher.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bus handlers below receive events only between onCreateView and this call.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            // Posting through the pager holds the UpdateEvent back until the UI thread finishes
            // its current work, after this resume completes.
            pager.post(PostEventRunnable.instance);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is created here and removed in onStop(). Each call should be matched by onStop(),
        // or listeners pile up.
        if (pager != null) {
            pageListener = new PageChangeListener();
            pager.addOnPageChangeListener(pageListener);
        }
        // onStart() shows the shared tab layout, and onStop() hides it again.
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        ViewPager viewPager = pager;
        if (viewPager != null) {
            PageChangeListener listener = pageListener;
            if (listener != null) {
                // Removes the listener added in onStart() before super runs.
                viewPager.removeOnPageChangeListener(listener);
            }
        }
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.GONE);
        super.onStop();
    }

    @Subscribe
    public void onSessionSwitched(SessionSwitchedEvent sessionSwitchedEvent) {
        // Handled only while registered on the bus; it stores the new session's type and applies
        // it to the history tab at once.
        setConnectionType(sessionSwitchedEvent.getConnection().getType());
        updateHistoryTab();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (CommandsPanelFragment.this.historyPage != null) {
                CommandsPanelFragment.this.historyPage.refresh();
            }
            CommandsPanelFragment.this.updatePanelVisibility(position);
            if (position == 1) {
                CommandsPanelFragment.this.commandsPage.clearSearch();
            }
        }
    }
}
