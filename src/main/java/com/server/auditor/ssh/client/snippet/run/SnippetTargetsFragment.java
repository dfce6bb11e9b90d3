/*
 * Lets the user pick open connections as targets for a snippet and passes their ids to a run
 * callback. The first row click starts action mode, which swaps the run button into its
 * ViewSwitcher and tells the dismiss listener to show. Each change in selection relabels the run
 * button with the count. The run button, dismiss callback, run callback and snippet must be set
 * through the setters first, since they are used directly once action mode starts or a run is
 * requested.
 */
package com.server.auditor.ssh.client.snippet.run;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.snippets.SnippetDismissListener;
import com.server.auditor.ssh.client.fragments.snippets.SnippetTabsFragment;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;

public class SnippetTargetsFragment extends ActiveConnectionsFragment {
    private SnippetItem snippetItem;
    private SnippetDismissListener dismissCallback;
    private SnippetTabsFragment.SelectionListener runCallback;
    private Button runButton;
    private ViewSwitcher buttonsSwitcher;

    /**
     * Here this only ends action mode; no session is touched.
     */
    public void disconnectAllSessions() {
        actionModeHelper.finish();
    }

    /**
     * Here this only reports a dismiss to the dismiss listener.
     */
    public void getEmptyLayoutId() {
        dismissCallback.onDismiss();
    }

    @Override
    public int getTitleResId() {
        return R.string.active_connections_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getInstance().post(new FlagHolder(false));
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.quick_connect_cli_layout).setVisibility(View.GONE);
        float offset = getResources().getDimension(R.dimen.recycler_padding_right_left);
        int left = (int) offset;
        int bottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int top = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(left, top, left, bottom);

        // Rows in this picker are drawn without icons.
        adapter.setShowIcons(false);

        return view;
    }

    /**
     * The first click starts action mode. The mode ends once no row is selected, and is redrawn
     * while some are.
     */
    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        if (!actionModeHelper.isActive()) {
            actionModeHelper.start((AppCompatActivity) getActivity(), this);
        }
        // The duration is set before toggling, so the callback animates the change with the value
        // read back from the adapter.
        adapter.setAnimationDuration(300);
        adapter.toggleSelection(position);
        callback.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
        if (adapter.getSelectedItemCount() == 0) {
            actionModeHelper.getActionMode().finish();
        } else {
            actionModeHelper.getActionMode().invalidate();
        }
    }

    @Override
    public int getContextualMenuId() {
        return 0;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        // The list is refreshed 200 ms after action mode closes, through DelayedRefreshRunnable on
        // the view's queue.
        getView().postDelayed(new DelayedRefreshRunnable(this), 200);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.close_all_connections);
        item.setVisible(false);
    }

    public void setRunButton(Button runButton) {
        this.runButton = runButton;
        // The run button's parent must be a ViewSwitcher; the cast binds this fragment to whatever
        // switcher holds the button.
        this.buttonsSwitcher = (ViewSwitcher) runButton.getParent();
        this.runButton.setOnClickListener(new RunClickListener(this));
    }

    public void setDismissCallback(SnippetDismissListener callback) {
        dismissCallback = callback;
    }

    public void setRunCallback(SnippetTabsFragment.SelectionListener runCallback) {
        this.runCallback = runCallback;
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Swaps the run button into view only when it is the hidden child, so recreating action
        // mode does not flip it away.
        if (buttonsSwitcher != null && buttonsSwitcher.getNextView() == runButton) {
            buttonsSwitcher.showNext();
        }
        dismissCallback.onShow();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any action item ends the selection and pops this fragment off the back stack.
        mode.finish();
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    public void setupQuickConnect(View view) {
        // Runs the snippet on the current selection; the view argument is ignored.
        runSnippetOnSelected();
    }

    private void runSnippetOnSelected() {
        // Forces execute on the snippet before handing it off; selected rows with no connection
        // are left out of the id list.
        snippetItem.setExecute(true);
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i : adapter.getSelectedPositions()) {
            ConnectionsAdapter.ConnectionItem item = items.get(i);
            BaseConnection connection = item.connection;
            if (connection != null) {
                ids.add((int) connection.getId());
            }
        }
        runCallback.onHostsSelected(ids);
        actionModeHelper.finish();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int selectedCount = adapter.getSelectedPositions().size();
        // Example: with two rows selected, the title is "2" followed by the selected string, and
        // the plural run label gets the snippet title and the count 2.
        mode.setTitle(Integer.toString(selectedCount) + getString(R.string.selected));
        if (selectedCount == 1) {
            runButton.setText(String.format(getString(R.string.run_snippet_on_target),
                    snippetItem.getTitle(), selectedCount));
        } else {
            runButton.setText(String.format(getString(R.string.run_snippet_on_targets),
                    snippetItem.getTitle(), selectedCount));
        }
        ThemeUtils.tintMenuItems(menu, true);
        // The menu is reported as updated only when a snippet is set.
        return snippetItem != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posts true again, reversing the false posted when the view was created.
        EventBus.getInstance().post(new FlagHolder(true));
    }
}
