/*
 * Edits one port-knocking sequence made of a title, an optional remote host and an ordered list of
 * knock rules. onCreate loads the model from the arguments or a blank placeholder, builds the host
 * picker and parses the stored expression into ruleItems, the list that RulesAdapter, RuleListener
 * and the drag callback all read and change in place. onCreateView must follow, because it binds
 * the adapter to that list and attaches the picker. The list holds a label row first and an
 * add-rule row last, with rule rows between. saveEditor refuses any rule whose value is 0,
 * rebuilds the comma-separated expression from the rows and posts or puts the record, then leaves
 * the screen, starts a sync and publishes a SnippetCreatedEvent.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.knocking.ExecutionResult;
import com.server.auditor.ssh.client.knocking.KnockRule;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType2;
import com.server.auditor.ssh.client.editor.AbstractEditorFragment;
import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.ui.groups.picker.HostPickerOptions;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerView;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class PortKnockingFragment extends AbstractEditorFragment implements ConnectionListener {
    /**
     * Set in onCreate from the arguments or, when they hold none, a placeholder with empty title
     * and expression, so it is non-null from then on. It supplies the first title, the expression
     * to parse, the host id and the record ids copied on save.
     */
    PortKnockingDBModel portKnockingModel;
    private EditText titleInput;
    HostPickerView hostPicker;
    /**
     * Selected host. setHost admits only remote hosts, and onCreateView loads it from the model's
     * host id when nothing was set earlier.
     */
    Host host;
    private RecyclerView rulesRecycler;
    RulesAdapter rulesAdapter;
    /**
     * Row order is fixed: index 0 is the label, the last index is the add-rule row, and every
     * index between is a rule. RuleListener's index checks and buildExpression's view-type filter
     * depend on that layout.
     */
    List<RulesAdapter.RuleItem> ruleItems = new ArrayList<>();
    View detachHostView;
    private ItemTouchHelper itemTouchHelper;

    private PortKnockingDBModel buildModel() {
        PortKnockingDBModel model = new PortKnockingDBModel(titleInput.getText().toString(), buildExpression(), null);
        // After onCreate the stored model is never null. This copies the server id, update time
        // and database id so a save targets the same record; a new model carries no database id.
        if (portKnockingModel != null) {
            model.setIdOnServer(portKnockingModel.getIdOnServer());
            model.setUpdatedAtTime(portKnockingModel.getUpdatedAtTime());
            model.setIdInDatabase(portKnockingModel.getIdInDatabase());
        }
        // The stored host id is the database id of the host row, looked up by the host's local id.
        // It stays null when no host is chosen or no row matches, and the sequence is then saved
        // without a host.
        Long localHostId = null;
        if (host != null) {
            HostDBModel hostModel = App.getInstance().getHostsDBAdapter().getItemByLocalId(host.getId());
            if (hostModel != null) {
                localHostId = hostModel.getIdInDatabase();
            }
        }
        model.setHostId(localHostId);
        return model;
    }

    private void populateFields() {
        // The title is written only into an empty field, so text typed before a pause survives the
        // next resume.
        if (portKnockingModel != null && TextUtils.isEmpty(titleInput.getText())) {
            titleInput.setText(portKnockingModel.getTitle());
        }
        // The rule list is handled by a SnippetRunnable posted to the recycler's queue, so it runs
        // after the current layout pass rather than inside onResume.
        rulesRecycler.post(new SnippetRunnable(this));
    }

    private void setupHostPicker() {
        // The picker targets content_frame in the activity's fragment manager and reports choices
        // through a HostSelectListener bound to this fragment.
        hostPicker = new HostPickerView(getActivity(), getActivity()
                .getSupportFragmentManager(), R.id.content_frame,
                BaseListFragment.ViewMode.PortKnocking, new HostSelectListener(this));
        hostPicker.setOptions(new HostPickerOptions());
    }

    private void resetState() {

    }

    /**
     * Shows the detach control only while a host is set, and pushes that host into the picker so
     * the picker displays it.
     */
    private void updateDetachHost() {
        if (host != null) {
            hostPicker.setSelectedHost(host);
            detachHostView.setVisibility(View.VISIBLE);
        } else {
            detachHostView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the stored expression into rows. All whitespace is removed first, then entries are
     * split on commas and each entry on colons. The first part must parse as an int port, and a
     * second part of TCP, UDP or P, in any case, picks the type. Example: "1000:tcp, 2000 :
     * UDP,3000,x:tcp,4000:P,5000:foo" gives 1000 TCP, 2000 UDP, 3000 TCP and 4000 Pause. "x" fails
     * to parse and "foo" is unknown, so both are dropped. An entry with no colon, or with more
     * than one, defaults to TCP.
     */
    private void parseRules() {
        String content = "";
        if(portKnockingModel != null) {
            content = portKnockingModel.getExpression();
        }
        ruleItems.clear();
        // The first item in list is a label
        ruleItems.add(new RulesAdapter.RuleItem("Knock sequence"));
        String temp = content.replaceAll("\\s", "");
        String[] arrayContent;
        arrayContent = temp.split(",");

        for (String value : arrayContent) {
            // Empty pieces come from an empty expression or doubled commas. An empty expression
            // ends up with only the port-0 placeholder rule.
            if (value.isEmpty()) continue;
            String[] ruleValues = value.split(":");
            if (ruleValues.length > 0) {
                // A non-numeric port skips this entry, as an unknown rule type does.
                int portValue;
                try {
                    portValue = Integer.parseInt(ruleValues[0].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                if (ruleValues.length == 2) {
                    String type = ruleValues[1].trim();
                    if (type.equalsIgnoreCase("TCP")) {
                        ruleItems.add(new RulesAdapter.RuleItem(new KnockRule(portValue, ExecutionResult.TCP)));
                    } else if (type.equalsIgnoreCase("UDP")) {
                        ruleItems.add(new RulesAdapter.RuleItem(new KnockRule(portValue, ExecutionResult.UDP)));
                    } else if (type.equalsIgnoreCase("P")) {
                        ruleItems.add(new RulesAdapter.RuleItem(new KnockRule(portValue, ExecutionResult.Pause)));
                    } else {
                        // Unknown rule type: skip this entry and keep parsing
                        continue;
                    }
                } else {
                    ruleItems.add(new RulesAdapter.RuleItem(new KnockRule(portValue, ExecutionResult.TCP)));
                }
            }
        }
        if (ruleItems.size() == 1) {
            // Add an empty rule if there are no rules in list
            ruleItems.add(new RulesAdapter.RuleItem(new KnockRule(0, ExecutionResult.TCP)));
        }
        // The add rule item is the laste item in the list
        ruleItems.add(new RulesAdapter.RuleItem());
    }

    /**
     * Joins rule rows with commas, using each KnockRule's own string form. Label and add-rule rows
     * are skipped by view type, and rules still at 0 are left out, so rows 1000, 0 and 4000 yield
     * two entries.
     */
    private String buildExpression() {
        StringBuilder stringBuilder = new StringBuilder();
        for(RulesAdapter.RuleItem item : ruleItems) {
            if(item.getViewType() == RulesAdapter.TYPE_RULE && item.rule.getValue() != 0) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(item.rule.toString());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * With a null model no arguments are set. onCreate then creates the blank placeholder, and
     * saving posts a new record.
     */
    public static PortKnockingFragment newInstance(PortKnockingDBModel model) {
        PortKnockingFragment editor = new PortKnockingFragment();
        if(model != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundle_snippet_key", model);
            editor.setArguments(bundle);
        }
        return editor;
    }

    /**
     * The hint text must contain the phrase "More information". Its index opens both the clickable
     * MoreInfoSpan and the bold span, each running to the end of the text.
     */
    private void setupHint(View root) {
        TextView hintView = root.findViewById(R.id.overhead_hint_view);
        String hintText = getString(R.string.port_knocking_create_hint);
        SpannableString infoSpannableHint = new SpannableString(hintText);
        String hintString = infoSpannableHint.toString();
        int moreInfoTextStart = hintString.indexOf("More information");
        MoreInfoSpan moreInfoSpan = new MoreInfoSpan(this);
        infoSpannableHint.setSpan(moreInfoSpan, moreInfoTextStart, infoSpannableHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        infoSpannableHint.setSpan(styleSpan, moreInfoTextStart,  infoSpannableHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintView.setText(infoSpannableHint);
        // LinkMovementMethod lets the TextView pass taps to the clickable span. The transparent
        // highlight hides the colour a tap would otherwise paint.
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
        hintView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void setupListeners() {

    }

    /**
     * Any rule row still at 0 turns on the adapter's error display and stops the save; for
     * example, rows 1000 and 0 save nothing. When there are no rule rows at all, it returns
     * without showing errors.
     */
    @Override
    protected void saveEditor() {
        int countCompleteRules = 0;
        for(int i = 0; i < ruleItems.size(); i++) {
            RulesAdapter.RuleItem item = ruleItems.get(i);
            if(item.getViewType() == RulesAdapter.TYPE_RULE) {
                if(item.rule.getValue() == 0 ) {
                    rulesAdapter.setShowErrors(true);
                    rulesAdapter.notifyDataSetChanged();
                    return;
                } else {
                    countCompleteRules += 1;
                }
            }
        }

        if(countCompleteRules == 0) {
            return;
        }

        // Errors are cleared only once every rule row has a non-zero value.
        rulesAdapter.setShowErrors(false);
        rulesAdapter.notifyDataSetChanged();

        PortKnockingDBModel model = buildModel();

        // The placeholder model from onCreate has no database id (below 1), so a new sequence is
        // posted and an edited one is put.
        if (portKnockingModel == null || portKnockingModel.getIdInDatabase() <= 0) {
            App.getInstance().getPortKnockingApiAdapter().postItem(model);
        } else {
            App.getInstance().getPortKnockingApiAdapter().putItem(model);
        }
        // Pops the back stack, then starts a full sync and publishes the event carrying the model
        // just built.
        getFragmentManager().popBackStack();
        App.getInstance().getSyncServiceHelper().startFullSync();
        EventBus.getInstance().post(new SnippetCreatedEvent(new PortKnockingItem(model)));
    }

    @Override
    public boolean isInputEmpty() {
        return false;
    }

    protected void hideActionMenu() {
        // Removes all buttons from the activity's floating action menu, if that view exists, and
        // hides it; false asks for no animation.
        FloatingActionMenu menu = getActivity().findViewById(R.id.fab_menu);
        if (menu != null) {
            menu.removeAllMenuButtons();
            menu.hideMenuButton(false);
        }
    }

    /**
     * Updates the recycler view.
     */
    public void refreshRules() {
        rulesAdapter.notifyDataSetChanged();
    }

    @Override
    public int getTitleResId() {
        return R.string.port_knocking_new;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.port_knocking_edit_fragment, container, false);
        rulesRecycler = root.findViewById(R.id.portKnockingRuleRecycler);
        rulesRecycler.setHasFixedSize(true);
        // The adapter receives ruleItems itself, so changes made by RuleListener and by dragging
        // show up in both places.
        rulesAdapter = new RulesAdapter(ruleItems, new RuleListener(this), new ViewHolderCallback(this));
        rulesRecycler.setAdapter(rulesAdapter);
        rulesRecycler.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // ItemMoveCallback wraps the adapter so the touch helper can reorder rows; startDrag feeds
        // this helper.
        ItemMoveCallback callback = new ItemMoveCallback(rulesAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rulesRecycler);

        detachHostView = root.findViewById(R.id.detachHost);
        titleInput = root.findViewById(R.id.editForTitleOfSnippet);
        // Loads the host from the model only when none was set earlier, so a host picked through
        // setHost is kept when the view is rebuilt.
        if (host == null && portKnockingModel != null && portKnockingModel.getHostId() != null) {
            host = App.getInstance().getHostsDBAdapter().getApplicationModel(portKnockingModel.getHostId());
        }
        detachHostView.setOnClickListener(new DetachHostClickListener(this, root));
        setupHint(root);
        resetState();

        ViewGroup hostPickerRoot = root.findViewById(R.id.host_picker_root);
        // hostPicker is created in onCreate, so this relies on onCreate having run first.
        hostPicker.attachTo(hostPickerRoot);

        updateDetachHost();
        hideActionMenu();
        return wrapInScrollWithBackground(root);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The superclass inflated the save action, whose icon alpha is set.
        MenuItem item = menu.findItem(R.id.save);
        item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
        ThemeUtils.tintMenuItems(menu, false);
    }

    /**
     * Starts a manual drag of the given row. itemTouchHelper exists only after onCreateView.
     */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    public void setHost(Host host) {
        // A null host is ignored and the current one stays. A non-remote host throws
        // IllegalArgumentException and leaves the field unchanged.
        if (host != null) {
            if (host.getHostType() == ConnectionType2.remote) {
                this.host = host;
            } else {
                throw new IllegalArgumentException("Selected host has invalid type");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            portKnockingModel = getArguments().getParcelable("bundle_snippet_key");
        }
        if(portKnockingModel == null) {
            portKnockingModel = new PortKnockingDBModel("", "", 0L);
        }
        setupHostPicker();
        // Must follow the model assignment, because parsing reads the model's expression.
        parseRules();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView has bound titleInput and rulesRecycler.
        populateFields();
    }
}
