/*
 * Binds the SSH section of the host editor form to an SshProperties object. initViews wires the
 * port field, the inherited-port label and the sub-editors. applyConfig copies stored properties
 * into the form, loadGroup overlays the chosen group's defaults as hints and merged values, and
 * collectProperties reads the form back. The listener classes in this package call back into it to
 * keep the mosh and proxy sections mutually hidden and the inherited-port label current.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.utils.properties.SshPropertiesLoader;
import com.server.auditor.ssh.client.widget.editors.AgentForwardingEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ChainingHostsEditorLayout;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.server.auditor.ssh.client.widget.editors.MoshEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ProxyEditorLayout;
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout;

public class SshPropertiesEditor extends ConnectionPropertiesEditor<SshProperties> {

    /**
     * Static so the shared SnippetOnboardingClickListener can call it without an editor instance.
     * The view's context must be an Activity.
     */
    static void openSnippetOnboarding(View v) {
        OnboardingActivity.start((Activity) v.getContext(), 100);
    }

    /**
     * Group title shown as the port's source. SshPortTextWatcher shows no label while it is empty.
     */
    String groupTitle = "";

    private ChainingHostsEditorLayout chainingHostsEditor;
    protected EnvironmentVariablesEditorLayout environmentVariablesEditor;
    private SnippetEditorLayout snippetEditor;
    private ProxyEditorLayout proxyEditor;
    private MoshEditorLayout moshEditor;
    private AgentForwardingEditorLayout agentForwardingEditor;
    private LinearLayout inheritedPortLayout;
    private AppCompatTextView inheritedPortTitle;

    public SshPropertiesEditor(Context context, FragmentManager fragmentManager, GroupDBModel group, View parentView) {
        super(context, fragmentManager, group, parentView);
    }

    /**
     * Assigned only after the base constructor has run initViews, so it is null during initViews.
     * The single instance can be removed and added again without ever being registered twice.
     */
    private TextWatcher portWatcher = new SshPortTextWatcher(this);

    /**
     * The watcher is always removed first, so repeated calls never add it twice. When observing,
     * it is added back and run once on the current text. For example, group "web" with port 2222
     * and an empty field gives hint 2222 and shows "web". Otherwise the label is hidden.
     */
    private void applyPortHint(int portValue, String placeholder, boolean observePlaceholder) {
        this.groupTitle = placeholder;
        if (portEditText != null) {
            portEditText.setHint(Integer.toString(portValue));
            portEditText.removeTextChangedListener(portWatcher);
            if (observePlaceholder) {
                portEditText.addTextChangedListener(portWatcher);
                portWatcher.onTextChanged(portEditText.getText(), 0, 0, 0);
            } else {
                hideInheritedPort();
            }
        }
    }

    void showInheritedPort(String groupName) {
        inheritedPortTitle.setText(groupName);
        inheritedPortLayout.setVisibility(View.VISIBLE);
    }

    /**
     * No properties and disabled: nothing happens. No properties and enabled: a fresh
     * SshProperties is created. Existing properties and disabled: they are dropped to null, so
     * collectProperties returns null. Otherwise the form is copied in.
     */
    private void applyFormToProperties() {
        if (properties == null) {
            if (!canSave()) {
                return;
            }
            setProperties(new SshProperties());
        } else if (!canSave()) {
            this.properties = null;
            return;
        }
        // Empty text stores null so the inherited or default port applies. Non-empty text comes
        // back unchanged from getPortOrDefault and must parse as an int, or parseInt throws.
        // isValid's port check rejects such text.
        Integer newPort = !TextUtils.isEmpty(getPortText()) ? Integer.valueOf(Integer.parseInt(getPortOrDefault()))
                : null;
        this.properties.setPort(newPort);
        this.properties.setIdentity(this.identityEditor.getIdentity());

        agentForwardingEditor.saveConfig();
        moshEditor.saveConfig();

        identityEditor.saveIdentity();
    }

    /**
     * The ssh_port_default_value string is used only for empty text. applyFormToProperties calls
     * this only with non-empty text.
     */
    private String getPortOrDefault() {
        String port = portEditText.getText().toString();
        if (TextUtils.isEmpty(port)) {
            port = context.getString(R.string.ssh_port_default_value);
        }
        return port;
    }

    final void hideInheritedPort() {
        inheritedPortLayout.setVisibility(View.GONE);
    }

    @Override

    public void applyConfig() {
        // Ensures an object exists before loadGroup and setIdentity write to it.
        if (properties == null) {
            properties = new SshProperties();
        }
        // A null or 0 port leaves the field empty so the inherited or default hint stays visible.
        // A port of 2022 writes "2022".
        if (properties.getPort() != null && properties.getPort() != 0) {
            setPortText(String.format("%s", properties.getPort()));
        }
        snippetEditor.setConfig(properties);
        snippetEditor.setStartupSnippet(properties.getStartupSnippet(), false, false, "");
        proxyEditor.setConfig(properties);
        proxyEditor.setProxy(properties.getProxy(), false, false, "");
        moshEditor.setConfig(properties);
        agentForwardingEditor.setConfig(properties);
        // Mosh and proxy exclude each other: a checked mosh hides the proxy layout, and a
        // configured proxy hides the mosh editor. Both editors have their config before these
        // checks read it.
        proxyEditor.setVisibilityProxyLayout(moshEditor.isMoshChecked() ? View.GONE : View.VISIBLE);
        moshEditor.setVisibility(proxyEditor.hasProxy() ? View.GONE : View.VISIBLE);
        environmentVariablesEditor.setConfig(properties);
        environmentVariablesEditor.setVariables(properties.getEnvironmentVariables());
        super.applyConfig();
    }

    public void setChainingHostsVisibility(int visibility) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setVisibility(visibility);
        }
    }

    @Override
    protected void initViews(View v) {
        // Runs from the base constructor, so every field used later, portEditText above all, must
        // be assigned here.
        expandableLayout = (LinearLayout) v.findViewById(R.id.expandable_ssh);

        portEditText = (MaterialEditText) v.findViewById(R.id.ssh_port_edit_text);
        inheritedPortLayout = (LinearLayout) v.findViewById(R.id.inherited_title_port_layout);
        inheritedPortTitle = (AppCompatTextView) v.findViewById(R.id.inherited_port_title);
        identityEditor = (IdentityEditorLayout) v.findViewById(R.id.ssh_identity_editor_layout);
        identityEditor.init(fragmentManager, group);
        identityEditor.setFieldIds(true, R.id.ssh_username_edit_text, R.id.ssh_password_edit_text);
        identityEditor.setIdentityChangedListener(new SshIdentityChangeListener(this));

        chainingHostsEditor = (ChainingHostsEditorLayout) v.findViewById(R.id.ssh_chaining_hosts_editor_layout);
        chainingHostsEditor.setFragmentManager(fragmentManager);
        snippetEditor = (SnippetEditorLayout) v.findViewById(R.id.ssh_snippet_editor_layout);
        snippetEditor.setFragmentAndGroup(fragmentManager, group);
        proxyEditor = (ProxyEditorLayout) v.findViewById(R.id.ssh_proxy_editor_layout);
        proxyEditor.setFragmentAndGroup(fragmentManager, group);
        proxyEditor.setOnProxyEnabledListener(new SshProxyEnabledListener(this));
        environmentVariablesEditor = (EnvironmentVariablesEditorLayout) v.findViewById(R.id.ssh_environment_variables);
        environmentVariablesEditor.setFragmentManager(fragmentManager);
        fontEditor = (FontEditorLayout) v.findViewById(R.id.ssh_font_editor_layout);
        fontEditor.setFragmentAndGroup(fragmentManager, group);
        charsetEditor = (CharsetEditorLayout) v.findViewById(R.id.ssh_charset_editor_layout);
        charsetEditor.setFragmentManager(fragmentManager, group);
        charsetEditor.setUnderlineVisibible(TermiusStorage.getInstance().isProModeActive());
        agentForwardingEditor = (AgentForwardingEditorLayout) v.findViewById(R.id.agent_forwarding_editor_layout);
        moshEditor = (MoshEditorLayout) v.findViewById(R.id.mosh_editor_layout);
        moshEditor.setOnMoshEnabledListener(new SshMoshEnabledListener(this));
        // Without pro mode, each of the five gated editors gets a shared listener that starts
        // onboarding with its own fixed value.
        if (!TermiusStorage.getInstance().isProModeActive()) {
            snippetEditor.setOnClickListener(SnippetOnboardingClickListener.instance);
            agentForwardingEditor.setOnClickListener(AgentForwardingOnboardingClickListener.instance);
            chainingHostsEditor.setOnClickListener(ChainingHostsOnboardingClickListener.instance);
            proxyEditor.setOnClickListener(ProxyOnboardingClickListener.instance);
            environmentVariablesEditor.setOnClickListener(EnvironmentVariablesOnboardingClickListener.instance);
        }
    }

    /**
     * Applies the group's SSH defaults, or blank defaults when group is null. properties must
     * already be non-null, for example after applyConfig, because the charset and font checks read
     * it.
     */
    public void loadGroup(GroupDBModel group) {
        this.groupTitle = group != null ? group.getTitle() : "";
        SshProperties defaultProperties;
        if (group != null) {
            defaultProperties = SshPropertiesLoader.loadForGroup(Long.valueOf(group.getIdInDatabase()));
        } else {
            defaultProperties = new SshProperties();
        }
        // The hint falls back to 22 when there is no group or the group sets no port. The label is
        // observed only when a group supplies a port: group port 2200 gives hint 2200 with the
        // label, and no group gives hint 22 without it.
        int defaultSshPort = defaultProperties.getPort() != null ? defaultProperties.getPort() : 22;
        applyPortHint(defaultSshPort, groupTitle, group != null && defaultProperties.getPort() != null);

        if (group != null) {
            agentForwardingEditor.setMergedConfig(defaultProperties, groupTitle);
            moshEditor.setMergeConfig(defaultProperties, groupTitle);
        } else {
            // With no group, the mosh, agent forwarding and identity editors are reset, and the
            // port watcher stays detached with the label hidden.
            moshEditor.reset();
            agentForwardingEditor.resetConfig();
            identityEditor.reset();

            //reset port for custom host
            this.portEditText.removeTextChangedListener(portWatcher);
            this.hideInheritedPort();
        }
        // The inherited identity is tagged with the group title, which is empty with no group,
        // before it is offered. A null identity means nothing is inherited.
        Identity mergeIdentity = defaultProperties.getIdentity();
        if (mergeIdentity != null) {
            mergeIdentity.setGroupTitle(groupTitle);
        }
        identityEditor.setMergeIdentity(mergeIdentity);
        // Group values appear only where the host leaves a field unset. An empty charset, or a
        // missing font size or colour scheme, takes the group's value tagged with the group title.
        if (TextUtils.isEmpty(properties.getCharset())) {
            charsetEditor.setCharset(defaultProperties.getCharset(), true,
                    group != null ? group.getTitle() : null);
        }
        if (properties.getFontSize() == null || TextUtils.isEmpty(properties.getColorScheme())) {
            fontEditor.setFontSizeAndColor(defaultProperties.getColorScheme(), true,
                    group != null ? group.getTitle() : null);
        }

        snippetEditor.setMergeStartupSnippet(defaultProperties.getStartupSnippet());
        proxyEditor.setMergeProxy(defaultProperties.getProxy());
    }

    public void storeChainingHost(ChainingHost chainingHost) {
        if (chainingHostsEditor != null) {
            chainingHostsEditor.setChainingHost(chainingHost);
        }
    }

    public void setEditedHost(Host editedHost) {
        this.chainingHostsEditor.setEditedHost(editedHost);
    }

    /**
     * Called by SshIdentityChangeListener. properties must be non-null by then.
     */
    public void setIdentity(Identity identity) {
        this.properties.setIdentity(identity);
    }

    public void setProperties(SshProperties properties) {
        this.properties = properties;
    }

    /**
     * Passing true hides the mosh editor. SshProxyEnabledListener passes the proxy state, so
     * enabling a proxy hides mosh.
     */
    public void setMoshVisible(boolean isMoshVisible) {
        moshEditor.setVisibility(isMoshVisible ? View.GONE : View.VISIBLE);
    }

    public void setChainingHostAddress(String address) {
        if (chainingHostsEditor != null) {
            this.chainingHostsEditor.setHost(address);
        }
    }

    /**
     * Passing true hides the proxy layout. SshMoshEnabledListener passes the mosh state, so
     * turning mosh on hides the proxy section.
     */
    public void setProxyLayoutVisible(boolean isProxyVisible) {
        proxyEditor.setVisibilityProxyLayout(isProxyVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Takes effect only for an authorized user in pro mode; otherwise the call does nothing.
     */
    public void setChainingHostsEnabled(boolean chainingHostsEnabled) {
        if (TermiusStorage.getInstance().isUserAuthorized() && TermiusStorage.getInstance().isProModeActive() && chainingHostsEditor != null) {
            this.chainingHostsEditor.setEnabled(chainingHostsEnabled);
        }
    }

    /**
     * Returns null while the editor is disabled.
     */
    public SshProperties collectProperties() {
        applyFormToProperties();
        return properties;
    }

    public boolean canSave() {
        return isEnabled();
    }

}
