/*
 * Edits a command snippet: its title, script, close-after-run flag and a set of default hosts kept
 * as snippet-host link records. onCreate loads the model from the arguments and, for a stored
 * snippet, preloads its links whose status is not 2. onCreateView binds the views and the
 * validator; onResume fills them and redraws the hosts label. Hosts are chosen in a separate
 * HostsPickerFragment, which returns its choice through HostsSelectionCallback. saveEditor checks
 * the script, posts or puts the snippet, then compares the stored links with selectedHosts,
 * deleting and posting the difference before leaving, syncing and publishing an event.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentTransaction;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.editor.AbstractEditorFragment;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnippetFragment extends AbstractEditorFragment implements ConnectionListener {
    private EditText titleInput;
    private MaterialEditText scriptInput;
    private SwitchCompat closeAfterRunSwitch;
    private ViewGroup hostsPickerLayout;
    private TextFieldValidator requiredFieldValidator;
    /**
     * Link records for the chosen default hosts. They are filled in onCreate from storage, emptied
     * by clearDefaultHosts and compared against storage in saveEditor.
     */
    List<SnippetHostDBModel> selectedHosts = new ArrayList<>();
    /**
     * Null for a new snippet; getTitleResId, buildModel and saveEditor branch on that.
     */
    private SnippetDBModel snippetModel;

    private boolean validateTitle() {
        // The validator wraps scriptInput, so this checks that the script, not the title, is
        // non-empty, using the required-field message resource on failure.
        return requiredFieldValidator.validateResource(R.string.required_field,
                new NonEmptyFilter(this));
    }

    private SnippetDBModel buildModel() {
        // For a loaded snippet, copies the server id, update time and database id so that a save
        // targets the same record; a new snippet carries none.
        SnippetDBModel model = new SnippetDBModel(titleInput.getText().toString(),
                scriptInput.getText().toString(), closeAfterRunSwitch.isChecked());
        if (snippetModel != null) {
            model.setIdOnServer(snippetModel.getIdOnServer());
            model.setUpdatedAtTime(snippetModel.getUpdatedAtTime());
            model.setIdInDatabase(snippetModel.getIdInDatabase());
        }
        return model;
    }

    private void populateFields() {
        if (snippetModel != null) {
            titleInput.setText(snippetModel.getTitle());
            scriptInput.setText(snippetModel.getExpression());
            closeAfterRunSwitch.setChecked(snippetModel.getCloseAfterRunDefault());
        }
        updateHostsLabel();
    }

    private void setupValidator() {
        requiredFieldValidator = new TextFieldValidator(scriptInput);
    }

    /**
     * Builds the label as a comma list of host aliases, falling back to the host's address when
     * the alias is empty. Links whose host no longer resolves are skipped. Example: one host
     * aliased "web" and one without an alias whose host is "db" give "web, db". Returns early if
     * the layout lacks the hint view.
     */
    final void updateHostsLabel() {
        TextView hostsHint = hostsPickerLayout.findViewById(R.id.default_hosts_picker);
        if (hostsHint == null) {
            return;
        }
        hostsHint.setText((String) null);
        StringBuilder hostName = new StringBuilder();
        HostsDBAdapter hostAdapter = App.getInstance().getHostsDBAdapter();
        Iterator<SnippetHostDBModel> it = selectedHosts.iterator();
        while (it.hasNext()) {
            BaseConnection baseConnection = hostAdapter.getApplicationModel(it.next().getHostId());
            if (baseConnection != null) {
                if (hostName.length() > 0) {
                    hostName.append(", ");
                }
                if (!TextUtils.isEmpty(baseConnection.getAlias())) {
                    hostName.append(baseConnection.getAlias());
                } else {
                    hostName.append(baseConnection.getHost());
                }
            }
        }
        RelativeLayout clearDefaultsButtonLayout = hostsPickerLayout
                .findViewById(R.id.clear_defaults_button_layout);
        ImageButton clearDefaultsButton = hostsPickerLayout
                .findViewById(R.id.clear_defaults_image_button);
        // A non-zero theme id gives the clear button the green circle background.
        if (TermiusStorage.getInstance().getThemeId() != 0) {
            clearDefaultsButton.setBackground(getActivity().getResources()
                    .getDrawable(R.drawable.circle_btn_selector_green));
        }
        // The clear button is shown, and wired to a TogglePanelClickListener, only while hosts are
        // selected.
        if (selectedHosts.size() != 0) {
            clearDefaultsButtonLayout.setVisibility(View.VISIBLE);
            clearDefaultsButton.setOnClickListener(new TogglePanelClickListener(
                    this, clearDefaultsButtonLayout, hostsHint));
        } else {
            clearDefaultsButtonLayout.setVisibility(View.GONE);
        }
        hostsHint.setText(hostName.toString());
    }

    public static SnippetFragment newInstance(SnippetDBModel model) {
        SnippetFragment editor = new SnippetFragment();
        if(model != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundle_snippet_key", model);
            editor.setArguments(bundle);
        }
        return editor;
    }

    public static void onHostsPickerClick(SnippetFragment fragment, View v) {
        // Static entry point that forwards a click to openHostsPicker for the given fragment.
        fragment.openHostsPicker(v);
    }

    private void openHostsPicker(View view) {
        // Replaces content_frame with a HostsPickerFragment and adds it to the back stack, so Back
        // returns to this editor. The picker gets the current links and, for an existing snippet,
        // the snippet itself.
        HostsPickerFragment hostsPicker = new HostsPickerFragment();
        if (snippetModel != null) {
            hostsPicker.setSnippetItem(new SnippetItem(snippetModel));
        }
        hostsPicker.setHosts(selectedHosts);
        hostsPicker.setSelectionCallback(new HostsSelectionCallback(this));
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, hostsPicker);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void setupListeners() {
        // The watcher is attached to the script field, not the title.
        scriptInput.addTextChangedListener(new TitleWatcher(this));
    }

    @Override
    protected void saveEditor() {
        if (!validateTitle()) {
            return;
        }

        SnippetDBModel model = buildModel();

        if (snippetModel == null) {
            // postItem returns the new snippet's id, which is stamped on every selected link so
            // the links posted below refer to it.
            long snippetId = App.getInstance().getSnippetApiAdapter().postItem(model);
            // Updates host snippet links with new snippet id
            for (SnippetHostDBModel host : selectedHosts) {
                host.setSnippetId(snippetId);
            }
        } else {
            App.getInstance().getSnippetApiAdapter().putItem(model);
        }

        ApiAdapterAbstract syncAdapter = App.getInstance().getSnippetHostApiAdapter();

        // Synchronize selected host list
        List<SnippetHostDBModel> link = App.getInstance().getSnippetHostDBAdapter().getItemList(String.format("%s=%s and %s!=%s", "snippet_id", new SnippetItem(model).getId(), "status", 2));
        List<SnippetHostDBModel> toDelete = new ArrayList<>();
        toDelete.addAll(link);
        toDelete.removeAll(selectedHosts);
        List<SnippetHostDBModel> toPost = new ArrayList<>();
        toPost.addAll(selectedHosts);
        toPost.removeAll(link);
        for (SnippetHostDBModel e : toDelete)
            syncAdapter.deleteItem(e);
        for (SnippetHostDBModel e : toPost)
            syncAdapter.postItem(e);

        // Only after the links are written does it pop, start a full sync and publish the event.
        getActivity().getSupportFragmentManager().popBackStack();
        App.getInstance().getSyncServiceHelper().startFullSync();
        EventBus.getInstance().post(new SnippetCreatedEvent(new SnippetItem(model)));
    }

    @Override
    public int getTitleResId() {
        return snippetModel == null ? R.string.snippet_new : R.string.snippet_edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.snippet_edit_fragment, container, false);
        titleInput = root.findViewById(R.id.editForTitleOfSnippet);
        scriptInput = root.findViewById(R.id.editForSnippetScript);
        closeAfterRunSwitch = root.findViewById(R.id.close_after_run_default);
        hostsPickerLayout = root.findViewById(R.id.default_hosts_picker_layout);
        hostsPickerLayout.setOnClickListener(new ViewClickListener(this));
        setupValidator();
        return wrapInScrollWithBackground(root);
    }

    @Override
    public boolean isInputEmpty() {
        // Reports empty when the script field has no characters; the title is not considered.
        if (scriptInput.getText().length() < 1) {
            return true;
        } else {
            return false;
        }
    }

    public void clearDefaultHosts(RelativeLayout clearDefaultsButtonLayout, TextView hostsHint, View v) {
        // Hides the clear button, empties the selection and blanks the label. Nothing reaches
        // storage until saveEditor compares the links.
        clearDefaultsButtonLayout.setVisibility(View.GONE);
        selectedHosts.clear();
        hostsHint.setText((String)null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get snippet model from arguments
        if (getArguments() != null) {
            snippetModel = getArguments().getParcelable("bundle_snippet_key");
            // Links are preloaded only for a snippet with a positive database id; any other
            // snippet starts with no hosts.
            if (snippetModel != null && snippetModel.getIdInDatabase() > 0) {
                // Fill in host list with snippet if exists
                SnippetItem snippet = new SnippetItem(snippetModel);
                DbAdapterAbstract snippetHostAdapter = App.getInstance().getSnippetHostDBAdapter();
                List<SnippetHostDBModel> link =
                        snippetHostAdapter.getItemList(String.format
                                ("%s=%s and %s!=%s",
                                        "snippet_id", snippet.getId(), "status", 2));
                selectedHosts.addAll(link);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the fields from the model and redraws the hosts label on every resume.
        populateFields();
    }

    /**
     * Contract for receiving the hosts chosen in the picker, as link records.
     */
    public interface HostsSelectionListener {

        /**
         * Callback for hosts selection
         */
        void onHostsSelected(List<SnippetHostDBModel> selectedHosts);
    }
}
