/*
 * Editor for a host's hostname, alias, group, tags, backspace type and SSH/Telnet settings on the
 * shared host-edit form. onCreate takes a Connection from the arguments, copies its fields into
 * hostEditModel and keeps a Host for the SSH editor. onViewCreated pushes hostEditModel into the
 * widgets, and onPause writes the alias and hostname back. Saving validates the form, then adds or
 * updates the host through the hosts manager depending on whether an id is known. It then stores
 * tags and the chaining host and hands the id to the subclass's onHostSaved before closing.
 */
package com.server.auditor.ssh.client.editor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.exceptions.AppException;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.utils.ClientUtils;
import com.server.auditor.ssh.client.utils.savers.ChainHostSaver;
import com.server.auditor.ssh.client.utils.savers.TagSaver;
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheet;
import com.server.auditor.ssh.client.widget.editors.HostnameEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

/**
 * Fragment containing common fields for editing Hosts
 */
public abstract class HostEditorFragment extends BaseHostEditFragment {
    /**
     * Set in inflateSpecificFields. getHostname, isInputEmpty and validateForm all read it, so
     * they need the view to exist.
     */
    private HostnameEditorLayout hostnameLayout;
    private Host host;
    /**
     * True until the first onViewCreated, so only the first build focuses the alias and opens the
     * soft keyboard.
     */
    private boolean firstFocus;

    {
        firstFocus = true;
    }

    /**
     * Goes from the connection to its stored host and then to that host's group. Returns null when
     * the connection has no host id, the host is not found or the host has no group.
     */
    private GroupDBModel findGroup(Connection c) {
        if (c.getHostId() != null) {
            HostDBModel host = App.getInstance().getHostsDBAdapter().getItemByLocalId(c.getHostId());
            if (host != null && host.getGroupId() != null) {
                return App.getInstance().getGroupDBAdapter().getItemByLocalId(host.getGroupId());
            }
        }

        return null;
    }

    private void fillFields(Connection c) {
        // Only a Host gets its id copied. Other connections leave id untouched, and an id of -1
        // makes saveEditor add a new host.
        if (c instanceof Host) {
            hostEditModel.id = c.getId();
        }
        hostEditModel.alias = c.getAlias();
        hostEditModel.host = c.getHost();
        hostEditModel.tags = TagsEditorLayout.getTagsForConnection(c);
        hostEditModel.group = findGroup(c);
        hostEditModel.sshProperties = c.getSshProperties();
        hostEditModel.telnetProperties = c.getTelnetProperties();
        hostEditModel.backspaceType = c.getBackspaceType();
        // The chaining host is matched by the database id of the connection's SSH config.
        hostEditModel.chainHost = App.getInstance()
                .getChainHostsDBAdapter()
                .getChainHostAppModelByConfigId(c.getSafeSshProperties().getDbId());
    }

    @Override
    public void setupListeners() {
        if (hostnameLayout != null) {
            hostnameLayout.addTextChangedListener(new HostNameWatcher(this));
        }
    }

    @Override
    protected void saveEditor() {
        if (!validateForm()) return;

        SshProperties sshProperties = sshFieldsEditor.collectProperties();
        TelnetProperties telnetProperties = telnetFieldsEditor.collectProperties();

        Host host = new Host(getHostname(), getAlias(),
                                            sshProperties, telnetProperties,
                                            null, getGroup(), isSshEnabled());

        long id = hostEditModel.id;
        // -1 means a new host, and addHost returns the id used for tags and chaining below. An
        // existing host is updated under its id; an AppException is printed and the save stops,
        // leaving the editor open.
        if (id == -1) {
            id = App.getInstance().getHostsManager(App.getInstance().getSyncServiceHelper()).addHost(host);
        } else {
            host.setId(id);
            try {
                App.getInstance().getHostsManager(App.getInstance().getSyncServiceHelper()).updateHost(id, host);
            } catch (AppException e) {
                e.printStackTrace();
                return;
            }
        }

        TagSaver.saveTags(id, tagsEditor.getTagsList());
        // The chaining host is tied to the SSH config id that the hosts adapter holds for this
        // host after the save, so the row is read back here.
        if (sshProperties != null) {
            DbAdapterAbstract hostsDbAdapter = App.getInstance().getHostsDBAdapter();
            if (hostsDbAdapter.getItemByLocalId(id) != null) {
                Long sshConfigId = ((HostDBModel) hostsDbAdapter.getItemByLocalId(id)).getSshConfigId();
                hostEditModel.chainHost.setSshConfigId(sshConfigId);
                ChainHostSaver.save(hostEditModel.chainHost);
            }
        }

        // The subclass hears of the saved id before the editor is popped.
        onHostSaved(id);
        getFragmentManager().popBackStack();
    }

    public String getHostname() {
        return hostnameLayout.getHostname();
    }

    @Override
    public boolean isInputEmpty() {
        // Only the hostname counts; an empty hostname dims the save icon whatever the alias holds.
        return !(hostnameLayout.getHostname().length() > 0);
    }

    /**
     * validates the editor fields
     *
     * @return validation status
     */
    protected boolean validateForm() {
        // All three checks are evaluated before combining, so every field is validated rather than
        // stopping at the first failure.
        boolean isSshValid = sshFieldsEditor.isValid();
        boolean isTelnetValid = telnetFieldsEditor.isValid();
        boolean isHostStateValid = hostnameLayout.validate();
        return isHostStateValid && isSshValid && isTelnetValid;
    }

    protected abstract void onHostSaved(long id);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(TermiusStorage.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAlias(hostEditModel.alias);
        setHostname(hostEditModel.host);
        setBackspaceType(hostEditModel.backspaceType);
        sshFieldsEditor.setEditedHost(host);

        // Later rebuilds clear focus instead of focusing the alias.
        if (firstFocus) {
            aliasEditText.requestFocus();
            ClientUtils.showSoftKeyboard(getActivity());
        } else {
            aliasEditText.clearFocus();
        }

        firstFocus = false;
    }

    /**
     * Fills the form from a parsed connection. Hostname and alias are always replaced. For SSH or
     * Telnet, only the port is copied into hostEditModel's properties, which are created empty if
     * missing; the matching editor is then refreshed, enabled and its section shown. Other
     * connection types change only the hostname and alias.
     */
    public void applyConnection(Connection connection) {
        setHostname(connection.getHost());
        setAlias(connection.getAlias());
        switch (connection.getType()) {
            case ssh:
                if (hostEditModel.sshProperties == null) {
                    hostEditModel.sshProperties = new SshProperties();
                }
                hostEditModel.sshProperties.setPort(connection.getSafeSshProperties().getPort());

                sshFieldsEditor.setProperties(hostEditModel.sshProperties);
                sshFieldsEditor.applyConfig();
                sshFieldsEditor.setEnabled(true);
                showSshSection();
                break;
            case telnet:
                if (hostEditModel.telnetProperties == null) {
                    hostEditModel.telnetProperties = new TelnetProperties();
                }
                hostEditModel.telnetProperties.setPort(connection.getSafeTelnetProperties().getPort());

                telnetFieldsEditor.setProperties(hostEditModel.telnetProperties);
                telnetFieldsEditor.applyConfig();
                telnetFieldsEditor.setEnabled(true);
                showTelnetSection();
                break;
            default:
                break;
        }
    }

    public void setCredentials(boolean chainingHostsEnabled, String chainingHostAddress) {
        sshFieldsEditor.setChainingHostsEnabled(chainingHostsEnabled);
        sshFieldsEditor.setChainingHostAddress(chainingHostAddress);
    }

    /**
     * Same unsynced handling as the group editor but titled for a host, and the soft keyboard is
     * also hidden. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.unsynced_data:
                handled = true;
                String unsyncedTitle = String.format(getString(R.string.unsynced_title), "host");
                new UnsyncedBottomSheet(getActivity(), unsyncedTitle, item).show();
                ClientUtils.hideSoftKeyboard(getActivity());
                item.setIcon(R.drawable.ic_unsynced_attention);
                item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
                break;
        }

        if (!handled) return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // With no arguments or no connection, hostEditModel keeps its defaults and host stays
        // null.
        if (getArguments() == null) return;
        Connection editedHostConnection = getArguments().getParcelable("connection_bundle");
        if (editedHostConnection == null) return;
        fillFields(editedHostConnection);
        // A non-Host connection is turned into a new Host. Its SSH, Telnet and local properties
        // are built with new objects from the connection's own, the group is left null, and the OS
        // type is passed by enum name.
        if (editedHostConnection instanceof Host) {
            host = (Host) editedHostConnection;
        } else {
            Host editableHost = new Host(editedHostConnection.getHost(), editedHostConnection.getAlias(),
                    editedHostConnection.getSshProperties() != null ? new SshProperties(editedHostConnection.getSshProperties()) : null,
                    editedHostConnection.getTelnetProperties() != null ? new TelnetProperties(editedHostConnection.getTelnetProperties()) : null,
                    editedHostConnection.getLocalProperties() != null ? new LocalProperties(editedHostConnection.getLocalProperties()) : null,
                    null,
                    editedHostConnection.getOsModelType().name(), editedHostConnection.getBackspaceType());
            this.host = editableHost;
        }
    }

    @Override
    protected void inflateSpecificFields(View view) {
        // Parsed URIs go to ConnectionSelectListener and chain-state changes go to
        // HostnameChangeListener; both hold this fragment.
        hostnameLayout = view.findViewById(R.id.hostname_editor_layout);
        hostnameLayout.setFragmentManager(getFragmentManager());
        hostnameLayout.setOnUriParsed(new ConnectionSelectListener(this));
        hostnameLayout.setOnChainStateChangedListener(new HostnameChangeListener(this));
    }


    /**
     * sets host in editor field
     *
     * @param host new host
     */
    public void setHostname(String host) {
        // Updates hostEditModel as well as the field, so a later onViewCreated restores the same
        // hostname.
        hostEditModel.host = host;
        hostnameLayout.setHostname(host);
    }

    @Override
    public void onPause() {
        // The current alias and hostname are written back to hostEditModel, which onViewCreated
        // reads into the fields on the next build.
        super.onPause();

        hostEditModel.alias = aliasEditText.getText().toString();
        hostEditModel.host = hostnameLayout.getHostname();
    }
}
