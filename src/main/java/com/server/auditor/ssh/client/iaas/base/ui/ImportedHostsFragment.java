/*
 * The parent form must call setHosts, setGroup and setTags before the view is built, because
 * onCreateView turns the hosts into rows once and getTitle counts them. Row i of the list always
 * stands for hosts.get(i), and saveChosen relies on that by reading each row's check state by
 * index. On Save the group is resolved once, before any host is added, so every host saved in one
 * pass points at the same group record. The activity is then finished with the count in its
 * result.
 */
package com.server.auditor.ssh.client.iaas.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.iaas.base.CloudHost;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a cloud import: the servers found, each as "name (address)" with its tags, all
 * chosen at first. Save keeps the chosen ones as hosts (the address, the name as alias) in the
 * import's group (made when no group has its title) and ends the screen with the count said.
 */
public abstract class ImportedHostsFragment extends Fragment {

    /**
     * Starts empty so that getTitle and onCreateView still work when no hosts were set; the order
     * of this list fixes the order of the rows.
     */
    private List<CloudHost> hosts = new ArrayList<>();
    /**
     * Stays null when no group was set, and then the hosts are saved with no group.
     */
    private GroupDBModel group;
    private List<String> tags = new ArrayList<>();

    protected abstract int getOneHostTitleRes();

    protected abstract int getManyHostsTitleRes();

    public void setHosts(List<CloudHost> hosts) {
        // Keeps the caller's list itself, so changes made to it before onCreateView show up in the
        // rows.
        this.hosts = hosts;
    }

    public void setGroup(GroupDBModel group) {
        this.group = group;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /** "1 host" or "N hosts", by the number found. */
    public String getTitle() {
        // The form calls this before the transaction commits, while this fragment is not yet
        // attached, so titleFor uses the application context rather than the fragment's own.
        return titleFor(hosts.size());
    }

    private String titleFor(int count) {
        // Only a count of exactly 1 takes the single form, which has no format argument; any other
        // count, 0 included, is passed as the argument, e.g. 3 gives the many-hosts text formatted
        // with 3.
        return count == 1 ? TermiusApplication.getTermiusAppContext().getString(getOneHostTitleRes())
                : TermiusApplication.getTermiusAppContext().getString(getManyHostsTitleRes(), count);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imported_hosts_layout, container, false);
        Bundle args = getArguments();
        // These keys are the ones BaseImportFragment.showResults writes; without arguments both
        // labels fall back to empty text.
        String groupLabel = args != null ? args.getString("group_chosen_label", "") : "";
        // An empty tags label (no tags chosen) makes the header below show the group label alone.
        String tagsLabel = args != null ? args.getString("tags_chosen_label", "") : "";
        ((TextView) view.findViewById(R.id.imported_hosts_group)).setText(TextUtils.isEmpty(tagsLabel)
                ? groupLabel : getString(R.string.import_group_and_tags, groupLabel, tagsLabel));

        // One row per host, in the same order, so a row's index is also its host's index.
        List<String> rows = new ArrayList<>();
        for (CloudHost host : hosts) {
            String row = getString(R.string.import_host_row, host.getName(), host.getAddress());
            // A host's tags go on a second line joined by ", ", e.g. tags [prod, eu] add the line
            // "prod, eu"; a host without tags keeps a one-line row.
            rows.add(host.getTags().isEmpty() ? row : row + "\n" + TextUtils.join(", ", host.getTags()));
        }
        ListView list = view.findViewById(R.id.imported_hosts_list);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, rows));
        // Every row starts checked, so pressing Save without changes imports all the hosts found.
        for (int i = 0; i < rows.size(); i++) {
            list.setItemChecked(i, true);
        }
        // The check states are read when the button is pressed, not when the listener is set.
        view.findViewById(R.id.save_hosts_button).setOnClickListener(v -> saveChosen(list));
        return view;
    }

    /** The form's own actions (beside the screen) do not belong to the result. */
    @Override
    public void onStart() {
        super.onStart();
        // findViewById returns null when the activity has no such view, and the clearing is then
        // skipped.
        ViewGroup actions = requireActivity().findViewById(R.id.import_action_container);
        if (actions != null) {
            actions.removeAllViews();
        }
    }

    private void saveChosen(ListView list) {
        // Resolved before the loop, so all hosts share the one saved group and a new group is
        // posted at most once per Save.
        GroupDBModel saved = group == null ? null : savedGroup(group);
        int count = 0;
        for (int i = 0; i < hosts.size(); i++) {
            // Only the checked rows are saved; when none is checked nothing is added and the count
            // stays 0.
            if (list.isItemChecked(i)) {
                CloudHost host = hosts.get(i);
                App.getInstance().getHostsManager().addHost(
                        new Host(host.getAddress(), host.getName(), null, null, null, saved, false));
                count++;
            }
        }
        Activity activity = requireActivity();
        // The message carries the number of hosts actually added.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("message",
                getString(R.string.import_hosts_saved, count)));
        // Ends the whole activity rather than popping back to the form.
        activity.finish();
    }

    /** The group with the title, saved first when there is none yet. */
    private static GroupDBModel savedGroup(GroupDBModel group) {
        // The match is on the exact, case-sensitive title among groups not deleted, and the first
        // match wins.
        for (GroupDBModel existing : App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted()) {
            if (group.getTitle().equals(existing.getTitle())) {
                return existing;
            }
        }
        // With no match, the given model itself gets the id that postItem returns and is used for
        // the hosts.
        group.setIdInDatabase(App.getInstance().getGroupApiAdapter().postItem(group));
        return group;
    }
}
