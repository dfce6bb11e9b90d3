/*
 * Edits the agent-forwarding flag of an SshProperties object through one checkbox, but only while
 * pro mode is active and the subscription is valid; otherwise the checkbox is disabled and a
 * premium label is shown. setConfig binds the object and mirrors its flag into the checkbox. From
 * then on, each checkbox change is written straight into that object. setMergedConfig overlays a
 * group's value and shows the group name as an inherited label, and saveConfig copies the checkbox
 * back only for a direct, unmerged config. The directConfig, mergeActive and inheritedFlag fields
 * carry this mode between calls.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.properties.SshProperties;

public class AgentForwardingEditorLayout extends ConstraintLayout {

    private Context context;
    private CheckBox checkBox;
    private TextView premiumTitle;
    private AppCompatTextView titleView;
    private AppCompatTextView inheritedTitle;
    private LinearLayout inheritedTitleLayout;
    /**
     * Bound properties, null until setConfig. resetConfig and setMergedConfig dereference it
     * whenever the user is entitled.
     */
    private SshProperties config;
    /**
     * True after setConfig or resetConfig and false after setMergedConfig; saveConfig writes only
     * while it is true.
     */
    boolean directConfig = true;
    /**
     * Starts true and is cleared by setConfig, resetConfig, setMergedConfig and the first checked
     * change, so the listener updates the inherited label at most once per instance.
     */
    boolean mergeActive = true;
    /**
     * Set only by setMergedConfig, to the group's flag, which is true whenever that branch runs;
     * resetConfig clears it.
     */
    private Boolean inheritedFlag = false;
    private String inheritedValue;

    public AgentForwardingEditorLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AgentForwardingEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AgentForwardingEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        final ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(R.layout.agent_forwarding_editor_item_layout, this);

        inheritedTitleLayout = rootView.findViewById(R.id.inherited_title_af_layout);
        inheritedTitle = rootView.findViewById(R.id.inherited_af_title);
        titleView = rootView.findViewById(R.id.title_agent_forwarding);
        premiumTitle = rootView.findViewById(R.id.premium_title);
        checkBox = rootView.findViewById(R.id.checkbox_use_agent_forwarding);
        checkBox.setOnCheckedChangeListener(checkedListener);

        // Both checks must pass to unlock the row; failing either one disables the checkbox so the
        // flag cannot be changed here.
        if (!TermiusStorage.getInstance().isProModeActive() || !TermiusStorage.getInstance().isSubscriptionValid()) {
            premiumTitle.setVisibility(View.VISIBLE);
            // Reads one theme colour attribute, and getInt falls back to 0 when it is unset.
            // recycle returns the TypedArray for reuse, so it must follow the read.
            TypedArray attributes = titleView.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            titleView.setHintTextColor(attributes.getInt(0, 0));
            attributes.recycle();
            checkBox.setEnabled(false);
        } else {
            premiumTitle.setVisibility(View.GONE);
            TypedArray attributes = titleView.getContext().obtainStyledAttributes(new int[]{R.attr.clickableLayoutDescriptionColor});
            titleView.setHintTextColor(attributes.getInt(0, 0));
            attributes.recycle();
            checkBox.setEnabled(true);
        }
    }


    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Writes only once setConfig has bound an object; changes before that only move the
            // checkbox.
            if (config != null) {
                config.setUseAgentForwarding(isChecked);
            }
            if (mergeActive) {
                setInheritedLayoutVisibility(isChecked);
                mergeActive = false;
            }
        }
    };

    /**
     * Следить за состоянием отображения Inherited title при мердже
     */
    private void showInheritedTitle(String group) {
        inheritedTitle.setText(group);
        inheritedTitleLayout.setVisibility(VISIBLE);
    }

    private void hideInheritedTitle() {
        inheritedTitleLayout.setVisibility(GONE);
    }

    final void setInheritedLayoutVisibility(boolean isChecked) {
        // The label shows only when a group value was inherited, the box is checked and a group
        // title is known. For example, unchecking the box after a merge hides it.
        if (!inheritedFlag || !isChecked || (inheritedValue == null)) {
            hideInheritedTitle();
        } else {
            showInheritedTitle(inheritedValue);
        }
    }

    /**
     * Методы работы с конфигом
     */

    public void resetConfig() {
        directConfig = true;
        mergeActive = false;
        inheritedFlag = false;
        if (TermiusStorage.getInstance().isProModeActive() && TermiusStorage.getInstance().isSubscriptionValid()) {
            // Requires config to be bound; restores the checkbox from the stored flag and drops
            // any inherited label.
            checkBox.setChecked(config.isUseAgentForwarding());
            hideInheritedTitle();
        }
    }

    public void saveConfig() {
        if (directConfig) {
            // Merged views skip this write and leave the bound object as the checked-change
            // listener last left it.
            config.setUseAgentForwarding(checkBox.isChecked());
        }
    }

    public void setConfig(SshProperties config) {
        directConfig = true;
        mergeActive = false;
        this.config = config;
        if (TermiusStorage.getInstance().isProModeActive() && TermiusStorage.getInstance().isSubscriptionValid()) {
            // Users who are not entitled keep the disabled box in its default state.
            checkBox.setChecked(this.config.isUseAgentForwarding());
        }
    }

    public void setMergedConfig(SshProperties config, String groupTitle) {
        directConfig = false;
        mergeActive = false;
        // The mode flags above are updated even when this early return is taken.
        if (!TermiusStorage.getInstance().isProModeActive() || !TermiusStorage.getInstance().isSubscriptionValid()) {
            return;
        }
        // Overlays only when the own flag is off and the group's flag is on. For example, own
        // false with group true checks the box and names the group, while any other pair changes
        // nothing. this.config must already be bound.
        if (!this.config.isUseAgentForwarding() && config.isUseAgentForwarding()) {
            this.inheritedValue = groupTitle;
            this.inheritedFlag = config.isUseAgentForwarding();
            checkBox.setChecked(config.isUseAgentForwarding());
            showInheritedTitle(groupTitle);
        }
    }

}
