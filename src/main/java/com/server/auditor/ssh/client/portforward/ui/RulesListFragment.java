package com.server.auditor.ssh.client.portforward.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The port forwarding rules section: the saved rules with their host and state. A tap on a stopped
 * rule starts it over an SSH session of its host; a tap on a running rule stops it. A long press
 * opens the rule in the editor; the floating menu's New rule opens the editor for a new one.
 */
public class RulesListFragment extends Fragment implements RulesAdapter.Presenter {

    /** Set to true whenever the rules or their states changed, from any thread. */
    private static final MutableLiveData<Boolean> reloadState = new MutableLiveData<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private RulesAdapter adapter;

    public static void reloadRules() {
        reloadState.postValue(Boolean.TRUE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pf_rules_list_fragment, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(SwipeRefreshListener.INSTANCE);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RulesAdapter(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRules();
        reloadState.observe(getViewLifecycleOwner(), new FragmentObserver(this));
        FloatingActionMenu menu = getActivity().findViewById(R.id.fab_menu);
        FloatingActionButton newRule = new FloatingActionButton(getActivity());
        newRule.setButtonSize(FloatingActionButton.SIZE_MINI);
        newRule.setImageResource(R.drawable.fab_add);
        newRule.setLabelText(getString(R.string.create_new_rule));
        newRule.setOnClickListener(new HandlerClickListener(this));
        menu.addMenuButton(newRule);
    }

    @Override
    public void onDestroyView() {
        ((FloatingActionMenu) getActivity().findViewById(R.id.fab_menu)).removeAllMenuButtons();
        super.onDestroyView();
    }

    /** The floating menu's New rule: the editor opens for a new rule. */
    public void handleClick(View view) {
        ((FloatingActionMenu) getActivity().findViewById(R.id.fab_menu)).close(false);
        openEditor(PortForwardingFragment.newInstance(null));
    }

    /** The editor replaces the list on the back stack; Back or a save returns to it. */
    private void openEditor(Fragment editor) {
        getParentFragmentManager().beginTransaction()
                .replace(R.id.content_frame, editor).addToBackStack(null).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRules();
    }

    public void onStateChanged(Boolean reload) {
        if (Boolean.TRUE.equals(reload)) {
            loadRules();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    private void loadRules() {
        Collection<Integer> running = SessionManager.getInstance().getPFSessionsIds();
        List<RulesAdapter.Target> targets = new ArrayList<>();
        for (RuleDBModel rule : App.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted()) {
            Host host = App.getInstance().getHostsDBAdapter().getApplicationModel(rule.getHostId());
            String hostTitle = host == null ? "" : host.getAlias() != null && !host.getAlias().isEmpty()
                    ? host.getAlias() : host.getHost();
            targets.add(new RulesAdapter.Target(rule, hostTitle, running.contains((int) rule.getIdInDatabase())));
        }
        adapter.setTargets(targets);
    }

    @Override
    public void onItemLongClick(RulesAdapter.Target target) {
        // The drawer's rule actions (PFRulesAdapterListener) open the rule's editor.
        ((SshNavigationDrawerActivity) getActivity()).getRulesActions().onItemAction(target.rule.getIdInDatabase());
    }

    @Override
    public void onItemClick(RulesAdapter.Target target, View view) {
        if (target.running) {
            SessionManager.getInstance().disconnectPFSession(target.rule.getIdInDatabase());
            loadRules();
            return;
        }
        Host host = App.getInstance().getHostsDBAdapter().getApplicationModel(target.rule.getHostId());
        if (host != null && host.getSshProperties() != null) {
            SessionManager.getInstance().startPFSession(target.rule, host, RulesListFragment::reloadRules);
        }
    }
}
