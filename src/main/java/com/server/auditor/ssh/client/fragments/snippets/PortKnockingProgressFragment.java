/*
 * Runs a port knocking item against a list of hosts and shows each host's progress in a grid.
 * newInstance stores the host ids and the item in the arguments, and onCreate reads them back.
 * onCreateView builds the grid, the bottom panel and the title; onViewCreated loads the hosts and
 * starts one knocking run per host, each with its own PortKnockingExecutionCallback. The callbacks
 * update the shared items and post a refresh. checkCompletion turns the items into the summary
 * line and swaps in the done button once no host is still knocking. Tapping a running card, cancel
 * all and onDestroy each cancel the Jobs of hosts still knocking.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.ui.AdaptiveGridController;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.groups.SpacingItemDecoration;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PortKnockingProgressFragment extends Fragment implements ConnectionListener, ItemActionListener {

    private RecyclerView recyclerView;
    private TextView summaryView;
    private ViewSwitcher buttonsSwitcher;
    private View doneButton;
    private List<Long> hostIds;
    private PortKnockingItem knockingItem;

    /**
     * Package visible so PortKnockingExecutionCallback can notify it after changing an item.
     */
    PortKnockingHostsAdapter adapter;
    /**
     * The same list object is handed to the adapter, so loadItems and the callbacks change what
     * the grid shows once it is notified.
     */
    private List<PortKnockingHostsAdapter.PortKnockingHostItem> items = new ArrayList<>();
    /**
     * Attached to the recycler view in onCreateView and detached in onDestroy.
     */
    private AdaptiveGridController executionTracker = new AdaptiveGridController();
    private boolean started = false;

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_view_layout, container, false);

        // With a root given, inflate attaches the layout to content_frame and returns that
        // FrameLayout, so content is content_frame and the lookup below searches inside it.
        View content = inflater.inflate(R.layout.swipable_recycler_fragment_with_action_panel, (FrameLayout) view.findViewById(R.id.content_frame));

        // Must run before executionTracker.attach and before onViewCreated, both of which need
        // recyclerView or adapter.
        setupRecyclerView(view);
        configureFab();

        ViewGroup actionContainer = content.findViewById(R.id.terminals_container_bottom_panel);
        inflatePanel(inflater, actionContainer);

        // The host activity must be an AppCompatActivity or this cast throws.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // knockingItem comes from newInstance's arguments; getTitle() is read here.
            actionBar.setTitle(String.format(Locale.getDefault(), "Running '%s'", knockingItem.getTitle()));
        }
        executionTracker.attach(getActivity(), recyclerView);
        return view;
    }

    final void refresh() {
        // Posting defers the work to the UI thread's queue, after the current callback and adapter
        // notification have returned.
        recyclerView.post(new SnippetsRefreshRunnable(this));
    }

    /**
     * For an item titled "web" the title becomes "'web' completed".
     */
    private void updateTitle() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(String.format(Locale.getDefault(), "'%s' completed", knockingItem.getTitle()));
        }
    }

    public static PortKnockingProgressFragment newInstance(List<Long> hostIds, PortKnockingItem knockingItem) {
        PortKnockingProgressFragment fragment = new PortKnockingProgressFragment();
        // Both values go into the arguments Bundle, so a fragment that the system makes again,
        // after a rotation for example, reads them back in onCreate.
        Bundle args = new Bundle();
        // Copied into an ArrayList because putSerializable needs a Serializable value, and the
        // List type does not guarantee one.
        args.putSerializable("host_ids", new ArrayList<>(hostIds));
        args.putParcelable("knocking_item", knockingItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException if the fragment was made without
        // newInstance.
        hostIds = (List<Long>) requireArguments().getSerializable("host_ids");
        knockingItem = requireArguments().getParcelable("knocking_item");
    }

    /**
     * For 5 hosts with 3 done and 2 errors the text is "3 of 5 completed, 2 errors"; 1 error gives
     * "1 error", and with none the error part is left out.
     */
    private void updateSummary(int total, int finished, int errors) {
        StringBuilder builder = new StringBuilder();
        builder.append(finished).append(" of ").append(total).
         append(" completed");
        if (errors > 0) {
            builder.append(", ").append(errors).append(" error");
            if (errors > 1) {
                builder.append("s");
            }
        }
        summaryView.setText(builder.toString());
    }

    private void inflatePanel(LayoutInflater inflater, ViewGroup bottomPanelContainer) {
        // The panel is attached to the container, so inflate returns the container and the lookups
        // below find the panel's views inside it.
        View panel = inflater.inflate(R.layout.snippet_processing_action_panel, bottomPanelContainer, true);
        this.summaryView = panel.findViewById(R.id.snippet_summary_status);
        this.buttonsSwitcher = panel.findViewById(R.id.buttons_switcher);
        Button cancelAll = panel.findViewById(R.id.cancel_snippet_execution);
        cancelAll.setText(R.string.port_knocking_cancel_all);
        cancelAll.setOnClickListener(new ClickForwarder(this));
        doneButton = panel.findViewById(R.id.done_snippet_execution);
        doneButton.setOnClickListener(new SnippetsToolbarClickListener(this));
    }

    /**
     * Static entry point that forwards to onCancelAll.
     */
    public static void cancelAll(PortKnockingProgressFragment fragment, View view) {
        fragment.onCancelAll(view);
    }

    private void onCancelAll(View view) {
        // Only running items are touched. They are marked failed before their Job is cancelled, so
        // the summary counts each one as an error; this relies on onStart having stored the Job.
        for (PortKnockingHostsAdapter.PortKnockingHostItem item : items) {
            if (item.isKnocking()) {
                item.setSuccess(false);
                item.setKnocking(false);
                item.getJob().cancel(null);
            }
        }
        this.adapter.notifyDataSetChanged();
        refresh();
    }

    public static void finishView(PortKnockingProgressFragment fragment, View view) {
        fragment.closeFragment(view);
    }

    /**
     * Pops the top back stack entry; when this screen was opened from the picker, that entry is
     * this fragment's own.
     */
    private void closeFragment(View view) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        manager.popBackStack();
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        int spaceHorizontal = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int spaceVertical = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        // Gaps between cards come from the two grid spacing dimensions.
        recyclerView.addItemDecoration(new SpacingItemDecoration( spaceHorizontal, spaceVertical));
        adapter = new PortKnockingHostsAdapter(items, this);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Items must be loaded before the loop, which starts exactly one run per loaded host.
        loadItems();
        for (PortKnockingHostsAdapter.PortKnockingHostItem item : items) {
            Host h = item.host;
            AnalyticsTracker.getInstance().trackHost(h, "PortKnocking");
            // Each run gets a callback bound to its own item, so progress lands on the right card.
            TerminalConnectionManager.portKnocking(h, knockingItem.getScript(), new PortKnockingExecutionCallback(this, item));
        }

        // Starts the summary at "0 of N completed", where N is the number of hosts actually
        // loaded.
        updateSummary(items.size(), 0, 0);
    }

    /**
     * A running card is cancelled and shown as failed. A finished card opens a terminal only if
     * its run succeeded, and a failed card does nothing. The SelectionCallback is not used, which
     * matters because the adapter passes null.
     */
    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        PortKnockingHostsAdapter.PortKnockingHostItem item = items.get(position);
        if (!item.isKnocking()) {
            if (item.isSuccess())
                TerminalConnectionManager.startTerminalSession(getActivity(), item.host);
        } else {
            item.setKnocking(false);
            item.setSuccess(false);
            item.getJob().cancel(null);
            adapter.notifyDataSetChanged();
            refresh();
        }
    }

    @Override
    public boolean onItemLongClick(int position, SelectionCallback callback) {
        return false;
    }

    @Override
    public boolean onItemCheck(int position, SelectionCallback callback) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes menu items that other fragments contributed, so the toolbar shows none
        // during the run.
        menu.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment and the menu would not
        // be cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Running Jobs are cancelled so no knocking continues after the fragment is gone.
        executionTracker.detach();
        for (PortKnockingHostsAdapter.PortKnockingHostItem item : items) {
            if (item.isKnocking())
                item.getJob().cancel(null);
        }
        super.onDestroy();
    }

    public void checkCompletion() {
        // A card counts as completed when it is not knocking, and as an error when it is also not
        // successful. Four hosts with one running and one failed give "3 of 4 completed, 1 error"
        // and no finish. A host whose onStart has not run yet also counts as a completed error,
        // and an empty list counts as finished at once.
        int completed = 0;
        int errors = 0;
        for (PortKnockingHostsAdapter.PortKnockingHostItem item : items) {
            if (!item.isKnocking()) {
                completed += 1;
                if (!item.isSuccess()) {
                    errors += 1;
                }
            }
        }
        updateSummary(items.size(), completed, errors);
        boolean executionIsFinished = items.size() == completed;
        if (executionIsFinished) {
            // Every host is done: switch the panel to the done button
            if (buttonsSwitcher.getNextView().equals(doneButton))
                buttonsSwitcher.showNext();
            String.valueOf(completed - errors);
            updateTitle();
        }
    }

    /**
     * Hides the activity's floating action menu and button, where present, while the run is shown.
     */
    protected void configureFab() {
        FloatingActionMenu fab_menu = (FloatingActionMenu) getActivity().findViewById(R.id.fab_menu);

        if (fab_menu != null) {
            fab_menu.removeAllMenuButtons();
            fab_menu.hideMenuButton(false);
        }

        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.hide(false);
            fab.setEnabled(true);
        }
    }

    public void loadItems() {
        HostsDBAdapter dbAdapter = App.getInstance().getHostsDBAdapter();
        // Rebuilt from scratch each time; ids with no row in the database are skipped, so items
        // can be shorter than hostIds.
        items.clear();

        for (Long hostId : hostIds) {
            Host h = dbAdapter.getApplicationModel(hostId);
            if (h != null) {
                PortKnockingHostsAdapter.PortKnockingHostItem item = new PortKnockingHostsAdapter.PortKnockingHostItem(h);
                items.add(item);
            }
        }
        // Needs the adapter created in setupRecyclerView.
        adapter.notifyDataSetChanged();
    }
}
