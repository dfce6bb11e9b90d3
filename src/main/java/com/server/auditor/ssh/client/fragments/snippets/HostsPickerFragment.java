/*
 * Hosts a HostPickerListFragment child that lists snippet hosts, and owns a separately inflated
 * button bar with a run button. Hosts, selection callback and snippet item are stored by setters
 * and handed to the child in onViewCreated, so they must be set before the view is created. This
 * fragment is registered as the child's dismiss callback; onShow attaches the button bar to the
 * action container and onDismiss clears that container.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

public class HostsPickerFragment extends Fragment implements SnippetDismissListener, ConnectionListener {

    private ViewGroup container;
    private ViewGroup buttonContainer;
    private List<SnippetHostDBModel> hostList;
    private SnippetFragment.HostsSelectionListener selectionCallback;
    private SnippetItem selectedItem;

    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.snippet_default_hosts_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = (ViewGroup) view.findViewById(R.id.port_knocking_action_container);

        // The bar is inflated against container only for its layout params and is not attached
        // here; onShow attaches it.
        buttonContainer = (ViewGroup) LayoutInflater
                .from(getContext())
                .inflate(R.layout.button_set_default_hosts_layout, container, false);
        // After recreation the child manager already holds the picker, so it is reused and fed the
        // current hosts, item and callbacks again instead of being created anew.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.port_knocking_host_picker_container);
        final HostPickerListFragment fragment = restored instanceof HostPickerListFragment
                ? (HostPickerListFragment) restored : new HostPickerListFragment();
        fragment.setHosts(hostList);
        if (selectedItem != null) {
            fragment.setSnippetItem(selectedItem);
        }
        fragment.setDismissCallback(this);
        fragment.setSelectionCallback(selectionCallback);
        fragment.setRunButton((Button) buttonContainer.findViewById(R.id.run_port_knocking));
        // The transaction runs only for a new picker; adding a restored one as well would leave
        // two copies in the container.
        if (restored == null) {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.port_knocking_host_picker_container, fragment);
            transaction.commit();
        }
    }

    public void setSelectionCallback(SnippetFragment.HostsSelectionListener callback) {
        this.selectionCallback = callback;
    }

    public void setSnippetItem(SnippetItem item) {
        this.selectedItem = item;
    }

    public void setHosts(List<SnippetHostDBModel> hosts) {
        this.hostList = hosts;
    }

    @Override
    public void onShow() {
        // Skips the add when a view with id bottom_snippet_container is already found under
        // container.
        if (container.findViewById(R.id.bottom_snippet_container) == null) {
            container.addView(buttonContainer);
        }
    }

    @Override
    public void onDismiss() {
        container.removeAllViews();

        if (container.getChildCount() > 0) {
            container.removeView(buttonContainer);
        }
    }
}
