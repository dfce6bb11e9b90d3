/*
 * Binds the Telnet section of the host editor form to a TelnetProperties object, using only a port
 * field, an inherited-port label and the identity, font and charset editors. applyConfig fills the
 * form from stored properties. loadGroup overlays the chosen group's defaults, with port 23 as the
 * fallback hint. collectProperties reads the port back. Identity changes reach the properties at
 * once through TelnetIdentityChangeListener, and TelnetPortTextWatcher keeps the inherited-port
 * label current.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.utils.properties.TelnetPropertiesLoader;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

public class TelnetPropertiesEditor extends ConnectionPropertiesEditor<TelnetProperties> {

    /**
     * Group title shown as the port's source; while it is empty the watcher shows no label. Its
     * initializer runs after the base constructor.
     */
    String groupTitle = "";
    private LinearLayout inheritedPortLayout;
    private AppCompatTextView inheritedPortTitle;

    public TelnetPropertiesEditor(Context context, FragmentManager fragmentManager, GroupDBModel group, View parentView) {
        super(context, fragmentManager, group, parentView);
    }

    /**
     * Null while the base constructor runs initViews. The single instance can be removed and added
     * again without duplicates.
     */
    private TextWatcher portWatcher = new TelnetPortTextWatcher(this);

    /**
     * The watcher is removed first so it is never added twice. When observing, it is added back
     * and run on the current text so the label matches at once. Otherwise the label is hidden.
     */
    private void applyPortHint(int portValue, String groupTitle, boolean observePlaceholder) {
        this.groupTitle = groupTitle;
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

    final void showInheritedPort(String groupName) {
        inheritedPortTitle.setText(groupName);
        inheritedPortLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When disabled, existing properties are dropped to null and missing ones are not created, so
     * collectProperties returns null. When enabled, properties are created if needed and the port
     * is copied in. The identity is not copied here, because the change listener has already
     * written it.
     */
    private void syncProperties() {
        if (properties == null) {
            if (!canSave()) {
                return;
            }
            setProperties(new TelnetProperties());
        } else if (!canSave()) {
            this.properties = null;
            return;
        }
        // Empty text stores null so the inherited or default port applies. Non-empty text must
        // parse as an int, or parseInt throws.
        Integer newPort = !TextUtils.isEmpty(getPortText()) ? Integer.valueOf(Integer.parseInt(getPortOrDefault()))
                : null;
        properties.setPort(newPort);
        identityEditor.saveIdentity();
    }

    /**
     * The telnet_port_default_value string is used only for empty text, which syncProperties never
     * passes here.
     */
    private String getPortOrDefault() {
        String port = portEditText.getText().toString();
        if (TextUtils.isEmpty(port)) {
            port = context.getString(R.string.telnet_port_default_value);
        }
        return port;
    }

    final void hideInheritedPort() {
        inheritedPortLayout.setVisibility(View.GONE);
    }

    private boolean canSave() {
        return isEnabled();
    }

    @Override

    public void applyConfig() {
        if (properties == null) {
            properties = new TelnetProperties();
        }
        // A null or 0 port keeps the field empty so the hint shows. A port of 2323 writes "2323".
        if (properties.getPort() != null && properties.getPort() != 0) {
            setPortText(String.format("%s", properties.getPort()));
        }
        super.applyConfig();
    }

    @Override
    protected void initViews(View v) {
        // Runs from the base constructor and must assign portEditText before the port validator is
        // built.
        expandableLayout = (LinearLayout) v.findViewById(R.id.expandable_telnet);

        portEditText = (MaterialEditText) v.findViewById(R.id.telnet_port_edit_text);
        inheritedPortLayout = (LinearLayout) v.findViewById(R.id.inherited_title_telnet_port_layout);
        inheritedPortTitle = (AppCompatTextView) v.findViewById(R.id.inherited_telnet_port_title);
        identityEditor = (IdentityEditorLayout) v.findViewById(R.id.telnet_identity_editor_layout);
        identityEditor.init(fragmentManager, group);
        identityEditor.setFieldIds(true, R.id.telnet_username_edit_text, R.id.telnet_password_edit_text);
        identityEditor.setIdentityChangedListener(new TelnetIdentityChangeListener(this));

        fontEditor = (FontEditorLayout) v.findViewById(R.id.telnet_font_editor_layout);
        fontEditor.setFragmentAndGroup(fragmentManager, group);
        charsetEditor = (CharsetEditorLayout) v.findViewById(R.id.telnet_charset_editor_layout);
        charsetEditor.setFragmentManager(fragmentManager, group);
        // The Telnet charset underline is always hidden, whatever the pro state.
        charsetEditor.setUnderlineVisibible(false);
    }

    /**
     * properties must be non-null, for example after applyConfig, because the charset and font
     * checks read it.
     */
    public void loadGroup(GroupDBModel group) {
        this.groupTitle = group != null ? group.getTitle() : "";
        TelnetProperties defaultProperties;
        if (group != null) {
            defaultProperties = TelnetPropertiesLoader.loadForGroup(Long.valueOf(group.getIdInDatabase()));
        } else {
            defaultProperties = new TelnetProperties();
        }
        // The hint is 23 unless the group sets a port. The label is observed only when a group
        // supplies one: group port 2323 gives hint 2323 and the group's title.
        int defaultTelnetPort = defaultProperties.getPort() != null ? defaultProperties.getPort() : 23;
        applyPortHint(defaultTelnetPort, groupTitle, group != null && defaultProperties.getPort() != null);

        // With no group, the identity editor is reset and the port watcher stays detached with the
        // label hidden.
        if (group == null) {
            identityEditor.reset();

            //reset port for custom host
            this.portEditText.removeTextChangedListener(portWatcher);
            this.hideInheritedPort();

        }
        // The inherited identity, if any, is tagged with the group title before being offered as
        // the merge identity.
        Identity mergeIdentity = defaultProperties.getIdentity();
        if (mergeIdentity != null) {
            mergeIdentity.setGroupTitle(groupTitle);
        }
        identityEditor.setMergeIdentity(mergeIdentity);
        // Group charset and colour scheme fill in only where the host's own values are empty or
        // missing.
        if (TextUtils.isEmpty(properties.getCharset())) {
            charsetEditor.setCharset(defaultProperties.getCharset(), true,
                    group != null ? group.getTitle() : null);
        }
        if (properties.getFontSize() == null || TextUtils.isEmpty(properties.getColorScheme())) {
            fontEditor.setFontSizeAndColor(defaultProperties.getColorScheme(), true,
                    group != null ? group.getTitle() : null);
        }
    }

    public void setProperties(TelnetProperties properties) {
        this.properties = properties;
    }

    public TelnetProperties collectProperties() {
        syncProperties();
        return properties;
    }
}
