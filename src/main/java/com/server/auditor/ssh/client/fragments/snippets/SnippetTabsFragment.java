/*
 * Shows a two-page pager, host selection first and terminals second, with a bottom panel shared by
 * both. The panel holds a close-after-run switch view and a button view with run and restore
 * buttons; both children get these views and the same selection listener during onCreateView. Page
 * changes swap the panel contents and rebind the run button to the active page, and
 * PanelController adds or removes the button view when asked. The tab bar belongs to the activity
 * and is visible only between onStart and onStop.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.snippet.run.SnippetTargetsFragment;

import java.util.ArrayList;
import java.util.List;

public final class SnippetTabsFragment extends Fragment implements ConnectionListener
{
    /**
     * Both children are created with this fragment, not in onCreateView, so setSnippetItem can
     * reach them before the view exists.
     */
    private final SnippetHostSelectionFragment hostsFragment;
    private final SnippetTargetsFragment terminalsFragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SelectionListener selectionListener;
    private View buttonView;
    private View switchView;
    private LinearLayout bottomPanel;
    private PageChangeListener pageChangeListener;
    private PanelController panelController;
    
    public SnippetTabsFragment() {
        this.hostsFragment = new SnippetHostSelectionFragment();
        this.terminalsFragment = new SnippetTargetsFragment();
        this.pageChangeListener = new PageChangeListener();
        this.panelController = new PanelController();
    }
    
    private void setupExecutorButtons() {
        this.terminalsFragment.setDismissCallback(this.panelController);
        this.terminalsFragment.setRunButton((Button)this.buttonView.findViewById(R.id.run_snippet));
        this.terminalsFragment.setRunCallback(this.selectionListener);
    }
    
    /**
     * Views are inflated without attaching; only the switch view enters the panel now, and
     * PanelController.onShow adds the button view later. setupSwitchExecutor runs after
     * setupExecutorButtons, so the run button's click listener at start is the one
     * hostsFragment.setButtons installs.
     */
    private void setupBottomPanel(final View view, final LayoutInflater layoutInflater) {
        this.bottomPanel = (LinearLayout)view.findViewById(R.id.container_bottom_panel);
        this.switchView = layoutInflater.inflate(R.layout.switch_executor_layout, this.bottomPanel, false);
        this.buttonView = layoutInflater.inflate(R.layout.button_snippet_executor_layout, this.bottomPanel, false);
        this.bottomPanel.addView(this.switchView);
        this.setupExecutorButtons();
        this.setupSwitchExecutor();
        final List<Fragment> list = new ArrayList<Fragment>();
        list.add(this.hostsFragment);
        list.add(this.terminalsFragment);
        // The adapter receives its fragment list before setAdapter, so the pager's first count
        // already includes both pages.
        this.viewPager = (ViewPager)view.findViewById(R.id.view_pager);
        final SnippetPagerAdapter adapter = new SnippetPagerAdapter(this.getChildFragmentManager());
        adapter.setFragments(list);
        this.viewPager.setAdapter(adapter);
    }
    
    private void setupSwitchExecutor() {
        this.hostsFragment.setPanelCallback(this.panelController);
        this.hostsFragment.setCloseSwitch((SwitchCompat)this.switchView.findViewById(R.id.execution_switcher));
        this.hostsFragment.setButtons((Button)this.buttonView.findViewById(R.id.run_snippet), (Button)this.buttonView.findViewById(R.id.restore_previous_selection));
        this.hostsFragment.setSelectionListener(this.selectionListener);
    }
    
    /**
     * Finds the tab bar in the activity, not in this fragment's view, and must run after
     * setupBottomPanel has set viewPager.
     */
    private void setupTabs() {
        (this.tabLayout = (TabLayout)this.getActivity().findViewById(R.id.tabLayout)).setupWithViewPager(this.viewPager);
    }
    
    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        final View inflate = layoutInflater.inflate(R.layout.view_pager_fragment, viewGroup, false);
        this.setupBottomPanel(inflate, layoutInflater);
        this.setupTabs();
        return inflate;
    }
    
    /**
     * Must be set before onCreateView, which hands it to both children.
     */
    public void setSelectionListener(final SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
    
    public void setSnippetItem(final SnippetItem snippetItem) {
        this.terminalsFragment.setSnippetItem(snippetItem);
        this.hostsFragment.setSnippetItem(snippetItem);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Tabs are shown only while this fragment is started; onStop hides them again.
        this.tabLayout.setVisibility(View.VISIBLE);
        // The listener is attached before the reset to page 0, so coming back from the terminals
        // page runs the panel swap below.
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.viewPager.setCurrentItem(0);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        this.tabLayout.setVisibility(View.GONE);
        // Removed here so the next onStart does not register the listener a second time.
        this.viewPager.removeOnPageChangeListener(this.pageChangeListener);
    }
    
    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(final int n, final float n2, final int n3) {
        }
        
        @Override
        public void onPageScrollStateChanged(final int n) {
        }
        
        @Override
        public void onPageSelected(final int n) {
            // Hosts page: the switch view goes back at index 0, above the buttons, the panel is
            // shown (0 is View.VISIBLE), terminal sessions are disconnected and the buttons are
            // rebound to the hosts fragment.
            if (n == 0) {
                SnippetTabsFragment.this.bottomPanel.addView(SnippetTabsFragment.this.switchView, 0);
                SnippetTabsFragment.this.bottomPanel.setVisibility(0);
                SnippetTabsFragment.this.terminalsFragment.disconnectAllSessions();
                SnippetTabsFragment.this.hostsFragment.setButtons((Button)SnippetTabsFragment.this.buttonView.findViewById(R.id.run_snippet), (Button)SnippetTabsFragment.this.buttonView.findViewById(R.id.restore_previous_selection));
            }
            else {
                // Terminals page: selection mode ends, the panel is emptied and hidden (8 is
                // View.GONE), saved host ids are cleared for all instances and the run button is
                // handed to the terminals fragment.
                SnippetTabsFragment.this.hostsFragment.collapseActionMode();
                SnippetTabsFragment.this.bottomPanel.removeAllViews();
                SnippetTabsFragment.this.bottomPanel.setVisibility(8);
                SnippetTabsFragment.this.hostsFragment.clearRestoredSelection();
                SnippetTabsFragment.this.terminalsFragment.setRunButton((Button)SnippetTabsFragment.this.buttonView.findViewById(R.id.run_snippet));
            }
        }
    }
    
    private class PanelController implements SnippetDismissListener
    {
        @Override
        public void onDismiss() {
            // Removes only the button view; the panel hides once nothing is left, so on the hosts
            // page the switch view keeps it visible.
            if (SnippetTabsFragment.this.bottomPanel.getChildCount() > 0) {
                SnippetTabsFragment.this.bottomPanel.removeView(SnippetTabsFragment.this.buttonView);
            }
            if (SnippetTabsFragment.this.bottomPanel.getChildCount() == 0) {
                SnippetTabsFragment.this.bottomPanel.setVisibility(8);
            }
        }
        
        @Override
        public void onShow() {
            // Shows the panel and adds the button view, skipped entirely when a view with id
            // bottom_snippet_container is already in the panel.
            if (SnippetTabsFragment.this.bottomPanel.findViewById(R.id.bottom_snippet_container) == null) {
                SnippetTabsFragment.this.bottomPanel.setVisibility(0);
                SnippetTabsFragment.this.bottomPanel.addView(SnippetTabsFragment.this.buttonView);
            }
        }
    }
    
    public interface SelectionListener
    {
        void onHostsSelected(final ArrayList<Integer> p0);
        
        /**
         * Called by the hosts fragment with the close-after-run flag and the resolved host ids.
         */
        void onSelectionChanged(final boolean p0, final ArrayList<Integer> p1);
    }
}
