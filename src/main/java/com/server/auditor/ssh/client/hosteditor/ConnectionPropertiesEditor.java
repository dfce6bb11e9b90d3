/*
 * Base for the per-protocol host editors. A subclass's initViews finds the port field and the
 * identity, font and charset editors, and this class then drives them from one shared properties
 * object. The constructor runs initViews before it builds the port validator. applyConfig pushes
 * the properties into the common editors, and isValid checks the identity format and the port
 * text. The enabled flag only records state for subclasses to consult.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

public abstract class ConnectionPropertiesEditor<T extends ConnectionRemoteProperties> {

    protected boolean enabled;
    protected final AppPreferences settings;
    protected Context context;
    protected MaterialEditText portEditText;
    protected FragmentManager fragmentManager;
    protected LinearLayout expandableLayout;
    protected IdentityEditorLayout identityEditor;
    protected GroupDBModel group;
    protected T properties;
    protected FontEditorLayout fontEditor;
    protected CharsetEditorLayout charsetEditor;
    private TextFieldValidator portValidator;

    public ConnectionPropertiesEditor(Context context, FragmentManager fragmentManager, GroupDBModel group, View parentView) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.group = group;
        this.settings = TermiusStorage.getInstance().getPreferences();
        // initViews runs here, inside the superclass constructor and before any subclass field
        // initializers, so it must not rely on them. It must assign portEditText, because the
        // validator built next wraps that field.
        initViews(parentView);
        createPortValidator();
    }

    /**
     * Empty text is accepted so the port can come from a group or default. "8080" parses and
     * passes, and "70000" fails the bound. "abc", or a number too large for an int, throws
     * NumberFormatException and returns false.
     */
    static boolean isValidPort(String data) {
        if (TextUtils.isEmpty(data)) {
            return true;
        }

        // ports must stay below 65536
        Integer result;
        try {
            result = Integer.valueOf(data);
        } catch (NumberFormatException e) {
            return false;
        }
        if (result < 65536) {
            return true;
        }

        return false;
    }

    /**
     * A stored font size of 0 is turned into null before the editors read the properties.
     * properties and all three editors must be set. Each setter receives false and no group title,
     * unlike the merged calls made when a group is loaded.
     */
    protected void applyConfig() {
        Integer fontSize = properties.getFontSize();
        if (fontSize != null && fontSize == 0) {
            fontSize = null;
        }
        properties.setFontSize(fontSize);
        fontEditor.setConfig(properties);
        charsetEditor.setConfig(properties);
        fontEditor.setFontSizeAndColor(properties.getColorScheme(), false, null);
        charsetEditor.setCharset(properties.getCharset(), false, null);
        identityEditor.setIdentity(properties.getIdentity(), false, false);
    }

    protected abstract void initViews(View v);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected String getPortText() {
        return portEditText.getText().toString();
    }

    protected void setPortText(String port) {
        portEditText.setText(port);
    }

    protected void createPortValidator() {
        portValidator = new TextFieldValidator(portEditText);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isValid() {
        // Short-circuits, so the port text is checked only after the identity format passes. A bad
        // port reports the incorrect-port string through the validator.
        return identityEditor.validateFormat() && portValidator.validateResource(R.string.error_incorrect_port, PortValidator.instance);
    }
}
