/*
 * Editor for a group's name, parent group and SSH/Telnet settings, built on the shared host-edit
 * form with the hostname, tags, backspace type and chaining-host rows hidden. onCreate reads a
 * group id from the arguments, loads that group and copies its title, parent and stored configs
 * into hostEditModel, which onViewCreated then pushes into the widgets. Saving validates the alias
 * and both protocol editors, then builds a new GroupDBModel and re-parents it. When the chosen
 * parent lies inside the edited group's subtree, the edited group's direct children are first
 * moved up to its old parent.
 */
package com.server.auditor.ssh.client.editor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.ui.editor.events.GroupChangedEvent;
import com.server.auditor.ssh.client.hosteditor.SshEditorWithoutEnvironment;
import com.server.auditor.ssh.client.hosteditor.SshPropertiesEditor;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.dialogs.ConfirmDialogs;
import com.server.auditor.ssh.client.utils.savers.GroupSaver;
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheet;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

/**
 * Fragment containing fields for editing Groups
 */
public abstract class GroupEditorFragment extends BaseHostEditFragment {
    /**
     * Group adapter fetched in onCreate. containsGroupId walks child lists through it; saveEditor
     * declares a local of the same name taken from the same App getter.
     */
    protected GroupDBAdapter groupAdapter;
    /**
     * The group loaded from the arguments. It can be null, which setEditedGroup and onViewCreated
     * both check for.
     */
    private GroupDBModel editedGroup;
    private TextFieldValidator validationManager;

    private void initValidator() {
        validationManager = new TextFieldValidator(aliasEditText);
    }

    /**
     * All three validators are called before the results are combined, so short-circuiting skips
     * none of them. The alias check fails on an empty name through NotEmptyValidator.
     */
    private boolean validateForm() {
        boolean isSshValid = sshFieldsEditor.isValid();
        boolean isTelnetValid = telnetFieldsEditor.isValid();
        boolean isAliasValidate = validationManager
                .validateResource(R.string.required_field, new NotEmptyValidator(this));

        return isAliasValidate && isSshValid && isTelnetValid;
    }

    /**
     * Depth-first search of the tree below group: each direct child from the adapter is compared
     * with id and then searched in turn. Example: with A containing B and B containing C,
     * containsGroupId(A, id of C) checks B, misses, recurses into B and finds C.
     */
    private boolean containsGroupId(GroupDBModel group, long id) {
        for (GroupDBModel child : groupAdapter.getItemsListByGroupId(group.getIdInDatabase())) {
            if (child.getIdInDatabase() == id) {
                return true;
            }
            if (containsGroupId(child, id)) return true;
        }
        return false;
    }

    /**
     * Resolves the parent by local id through the app-wide adapter. Returns null for a null group
     * or for a top-level group with no parent id.
     */
    private GroupDBModel findParentGroup(GroupDBModel group) {
        if (group != null && group.getParentGroupId() != null) {
            return App.getInstance().getGroupDBAdapter().getItemByLocalId(group.getParentGroupId());
        }
        return null;
    }

    @Override
    public void setupListeners() {
        // Each change to the name invalidates the menu, so the save icon's dimming is recomputed
        // from isInputEmpty.
        aliasEditText.addTextChangedListener(new GroupNameWatcher(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The unsynced item is added on top of the base editor menu only while storage reports
        // unsynced data.
        if(TermiusStorage.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
    }

    @Override
    public void saveEditor() {
        if (!validateForm()) {
            return;
        }
        // The saver is built before the duplicate check because ConfirmSaveListener needs it to
        // save later.
        GroupSaver groupSaver = new GroupSaver(getActivity(), null,
                App.getInstance().getSyncServiceHelper());

        SshProperties sshProperties = sshFieldsEditor.collectProperties();
        TelnetProperties telnetProperties = telnetFieldsEditor.collectProperties();
        GroupDBModel groupDBModel = new GroupDBModel(getAlias(), sshProperties, telnetProperties, getGroup());

        // -1 means a new group. Otherwise the stored id is copied onto the new model so it refers
        // to the edited group.
        if (hostEditModel.id != -1) {
            groupDBModel.setIdInDatabase(hostEditModel.id);
        }

        // Re-parenting runs only when a parent is chosen and that parent is not the group itself.
        // If the chosen parent is a descendant of this group, each direct child first takes the
        // edited group's old parent id and is sent through the API adapter. Example: moving A
        // under its child B first gives B the old parent of A, and then A's parent becomes B.
        if (getGroup() != null && getGroup().getIdInDatabase() !=
                groupDBModel.getIdInDatabase()) {
            if (containsGroupId(groupDBModel, getGroup().getIdInDatabase())) {
                for (GroupDBModel child : groupAdapter.getItemsListByGroupId(
                        groupDBModel.getIdInDatabase())) {
                    child.setParentGroupId(editedGroup.getParentGroupId());
                    App.getInstance().getGroupApiAdapter().putItem(child);
                }
            }
            groupDBModel.setParentGroupId(getGroup().getIdInDatabase());
        }

        GroupDBAdapter groupAdapter = App.getInstance().getGroupDBAdapter();
        // A duplicate among non-deleted items defers the save, the close and the event to the
        // confirmation dialog; otherwise the group is saved at once.
        if (groupAdapter.checkOnRepeatInNotDeletedItems(groupDBModel)) {
            ConfirmDialogs.showDuplicateDialog(getActivity(), new ConfirmSaveListener(this, groupSaver, groupDBModel));
            return;
        } else {
            groupSaver.save(groupDBModel);
        }

        // Reached only after an immediate save. The editor is popped and listeners are told of the
        // change, the same steps ConfirmSaveListener takes after confirmation.
        getActivity().getSupportFragmentManager().popBackStack();
        EventBus.getInstance().post(new GroupChangedEvent(groupDBModel));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAlias(hostEditModel.alias);
        parentGroupEditor.setParentGroup(hostEditModel.group);
        // Tells the parent picker which group is being edited; -1 stands for none.
        parentGroupEditor.setCurrentGroupId(editedGroup != null ? editedGroup.getIdInDatabase() : -1);

        // Groups take no backspace type and no chaining hosts.
        backspaceTypeEditor.setVisibility(View.GONE);
        sshFieldsEditor.setChainingHostsVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        groupAdapter = App.getInstance().getGroupDBAdapter();

        // -1 is kept when there are no arguments, and Bundle.getLong yields 0 when the key is
        // missing. Either id is passed to getItemByLocalId as is.
        long editGroupModelId = -1;
        if (getArguments() != null) {
            editGroupModelId = getArguments().getLong("edit_group_model_id");
        }

        GroupDBModel editedGroupModel = groupAdapter.getItemByLocalId(editGroupModelId);
        setEditedGroup(editedGroupModel);
    }

    @Override
    protected void inflateSpecificFields(View view) {
        TextView hintHostname = view .findViewById(R.id.group_hint_text_view);
        hintHostname.setHint(R.string.hint_parent_group_edittext);

        aliasEditText.setHint(R.string.hint_name);
        aliasEditText.setNextFocusForwardId(R.id.ssh_port_edit_text);

        // Groups have no hostname, so its row is hidden. initValidator runs last and binds the
        // validator to aliasEditText.
        view.findViewById(R.id.hostname_editor_layout).setVisibility(View.GONE);

        tagsEditor.setVisibility(View.GONE);

        initValidator();
    }

    /**
     * The unsynced item opens a bottom sheet titled for a group and swaps in an attention icon at
     * half alpha. Other items, including save, go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.unsynced_data:
                handled = true;
                String unsyncedTitle = String.format(getString(R.string.unsynced_title), "group");
                new UnsyncedBottomSheet(getActivity(), unsyncedTitle, item).show();
                item.setIcon(R.drawable.ic_unsynced_attention);
                item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
                break;
        }

        if (!handled) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected SshPropertiesEditor createSshFieldsEditor(View v) {
        return new SshEditorWithoutEnvironment(getActivity(), getFragmentManager(), hostEditModel.group, v);
    }

    @Override
    public boolean isInputEmpty() {
        return TextUtils.isEmpty(aliasEditText.getText());
    }

    /**
     * Stores the group and fills hostEditModel from it: the id, the title, the parent found
     * through findParentGroup, and SSH and Telnet settings converted from their config rows when
     * the group links to them. The picker update is guarded by a null check because onCreate calls
     * this method.
     */
    protected void setEditedGroup(GroupDBModel group) {
        editedGroup = group;
        if (parentGroupEditor != null) {
            parentGroupEditor.setCurrentGroupId(group != null ? group.getIdInDatabase() : -1);
        }

        if (editedGroup != null) {
            hostEditModel.id = editedGroup.getIdInDatabase();
            hostEditModel.alias = editedGroup.getTitle();
            hostEditModel.group = findParentGroup(group);
            if (editedGroup.getSshConfigId() != null)
                hostEditModel.sshProperties =
                        App.getInstance().getSshConfigDBAdapter().getItemByLocalId(
                                editedGroup.getSshConfigId()).convertToSshConfig();
            if (editedGroup.getTelnetConfigId() != null)
                hostEditModel.telnetProperties =
                        App.getInstance().getTelnetConfigDBAdapter().getItemByLocalId(
                                editedGroup.getTelnetConfigId()).convertToTelnetConfig();
        }
    }
}
