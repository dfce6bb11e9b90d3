/*
 * An editor for the MOSH part of an SSH config: a checkbox turns MOSH on or off and reveals a
 * server-command field. setConfig loads the host's own SshProperties, setMergeConfig overlays a
 * parent's settings as hints with a row naming their source, and saveConfig writes the checkbox
 * and command back. The shouldSave and programmaticToggle flags track whether a check change came
 * from code, so inherited values on screen are not saved as the host's own until the user toggles
 * the box. setConfig must run before reset, setMergeConfig or saveConfig, which read properties.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.util.ArrayList;

public class MoshEditorLayout extends LinearLayout {

        // Inherited from group titles and labels
        private LinearLayout inheritedMoshLayout;
        AppCompatTextView inheritedMoshTitle;
        private TextView learnMoreLink;
        private TextInputLayout animatedLayout;
        private CheckBox useMoshCheckBox;
        MaterialEditText commandEditText;
        private Context context;

        private SshProperties properties;
        private SshProperties mergeProperties;
        String mergeTitle = "";

        // Notified when MOSH is turned on or off
        private MoshEnabledListener enabledListener;

        // Strings that are changed in fields
        String previousCommand;

        // Watchers added for merged hints, removed in clearWatchers()
        private ArrayList<TextWatcher> watchers = new ArrayList<>();

        /**
         * This watcher is added by setMergeConfig and tracked in watchers, so clearWatchers can
         * remove it.
         */
        private TextWatcher commandHintWatcher = new MoshTextWatcher(this);

        // When false, saveConfig() leaves the properties untouched
        boolean shouldSave = true;
        // False while the check state of useMoshCheckBox is being set from code
        private boolean programmaticToggle = true;

        boolean mergeFlag = false;

        public interface MoshEnabledListener {
                void onMoshEnabledChanged(boolean isEnabled);
        }
        public MoshEditorLayout(final Context context) {
                super(context);
                initViews(context);
        }

        public MoshEditorLayout(Context context, AttributeSet attrs) {
                super(context, attrs);
                initViews(context);
        }

        public MoshEditorLayout(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
                initViews(context);
        }

        /**
         * Stores the context for openMoshSite, binds the views, and records the initial command
         * text in previousCommand before the focus and text listeners are attached.
         */
        private void initViews(Context context) {
                this.context = context;

                LinearLayout rootLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(
                        R.layout.mosh_editor_item_layout, this);

                inheritedMoshLayout = (LinearLayout) rootLayout.findViewById(R.id.inherited_title_mosh_layout);

                inheritedMoshTitle = (AppCompatTextView) rootLayout.findViewById(R.id.inherited_mosh_title);

                learnMoreLink = (TextView) rootLayout.findViewById(R.id.mosh_learn_more_link);

                useMoshCheckBox = (CheckBox) rootLayout.findViewById(R.id.checkbox_use_mosh);
                useMoshCheckBox.setSaveEnabled(true);

                commandEditText = (MaterialEditText) rootLayout.findViewById(R.id.mosh_command_edit_text);
                commandEditText.setSaveEnabled(true);

                animatedLayout = (TextInputLayout) rootLayout.findViewById(R.id.mosh_editor_animated_layout);

                previousCommand = commandEditText.getText().toString();

                commandEditText.setOnFocusChangeListener(new MoshFocusListener(this));
                commandEditText.addTextChangedListener(new CommandTextWatcher(this));

                setListeners();
        }

        void showInheritedMosh(String title) {
                inheritedMoshTitle.setText(title);
                inheritedMoshLayout.setVisibility(VISIBLE);
        }

        /**
         * Detaches every merge hint watcher, empties the list and hides the inherited row.
         */
        private void clearWatchers() {
                if (watchers != null) {
                        for (TextWatcher watcher : watchers) {
                                commandEditText.removeTextChangedListener(watcher);
                        }
                        watchers.clear();
                }
                hideInheritedMosh();

        }

        final void hideInheritedMosh() {
                inheritedMoshLayout.setVisibility(GONE);
        }

        /**
         * The inherited row is hidden along with the command field, so it never remains once the
         * field is gone.
         */
        private void hideCommandLayout() {
                animatedLayout.setVisibility(View.GONE);
                commandEditText.setVisibility(View.GONE);
                inheritedMoshLayout.setVisibility(GONE);
        }

        private void setListeners() {
                useMoshCheckBox.setOnCheckedChangeListener(new MoshCheckedChangeListener(this));
                learnMoreLink.setOnClickListener(new MoshClickListener(this));
        }

        /**
         * The inherited row reappears only when a merge config exists and the command field is
         * empty.
         */
        private void showCommandLayout() {
                animatedLayout.setVisibility(View.VISIBLE);
                commandEditText.setVisibility(View.VISIBLE);
                if (mergeProperties != null && commandEditText.length() == 0) {
                        inheritedMoshLayout.setVisibility(VISIBLE);
                }
        }

        /**
         * Drops any merge overlay and restores the own properties. The checkbox follows
         * properties, the watchers are cleared and the default hint is set. When MOSH is on, the
         * field gets the own command; otherwise it keeps the hint string as its text and is
         * hidden. Saving is re-enabled.
         */
        public void reset() {

                shouldSave = true;
                programmaticToggle = false;

                useMoshCheckBox.setChecked(properties.isUseMosh());
                clearWatchers();
                commandEditText.setHint(R.string.hint_mosh_command);
                commandEditText.setText(R.string.hint_mosh_command);
                
                mergeProperties = null;

                if (properties.isUseMosh()) {
                        showCommandLayout();
                        commandEditText.setText(properties.getMoshServerCommand());
                } else {
                        hideCommandLayout();
                }
        }

        /**
         * Opens a fixed web page with an ACTION_VIEW intent started from the stored context.
         */
        public void openMoshSite(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://mosh.org/"));
                context.startActivity(i);
        }

        // Do not save fields if value was not changed from UI
        public void onUseMoshChanged(CompoundButton buttonView, boolean isChecked) {
                // The first change after programmaticToggle was cleared is treated as made by code
                // and only re-arms the flag; any later change is the user's and turns saving back
                // on. For example, if the setChecked inside setMergeConfig reaches here,
                // shouldSave stays false.
                if (!programmaticToggle) {
                        programmaticToggle = true;
                } else {
                        shouldSave = true;
                }
                // The command field is editable and shown only while the box is checked, and the
                // listener hears every change, whether made by code or by the user.
                commandEditText.setEnabled(isChecked);
                if (isChecked) {
                        showCommandLayout();
                } else {
                        hideCommandLayout();
                }

                if (enabledListener != null) {
                        enabledListener.onMoshEnabledChanged(isChecked);
                }
        }

        /**
         * The command is stored only while MOSH is checked; otherwise it is set to null, so saving
         * with the box unchecked drops the own command.
         */
        public void saveConfig() {
                if (shouldSave) {
                        properties.setUseMosh(useMoshCheckBox.isChecked());
                        properties.setMoshServerCommand(
                                useMoshCheckBox.isChecked() ? commandEditText.getText().toString() : null);
                }

        }

	public boolean isMoshChecked() {
		return useMoshCheckBox.isChecked();
	}

        /**
         * Loads the own properties and re-enables saving. previousCommand is updated only when
         * MOSH is on.
         */
        public void setConfig(SshProperties properties) {

                shouldSave = true;
                programmaticToggle = false;

                this.properties = properties;
                useMoshCheckBox.setChecked(this.properties.isUseMosh());

                if (this.properties.isUseMosh()) {
                        showCommandLayout();
                        commandEditText.setText(this.properties.getMoshServerCommand());
                        previousCommand = commandEditText.getText().toString();
                } else {
                        hideCommandLayout();
                }
        }

        /**
         * A non-null merge config suspends saving until the user toggles the box. When the parent
         * uses MOSH, the box is checked and the inherited command becomes the field's hint, with
         * the hint watcher recorded in watchers for later removal. A null merge config only stores
         * the config and title.
         */
        public void setMergeConfig(SshProperties mergeProperties, String mergeTitle) {
                this.mergeProperties = mergeProperties;
                this.mergeTitle = mergeTitle;
                if (mergeProperties != null) {
                        shouldSave = false;
                        programmaticToggle = false;

                        // Show the inherited command as a hint; clear own text when this config doesn't use MOSH
			if (mergeProperties.isUseMosh()) {

			        useMoshCheckBox.setChecked(mergeProperties.isUseMosh());

			        if (mergeProperties.isUseMosh()) {
			                showCommandLayout();
			                String inheritedCommand = mergeProperties.getMoshServerCommand();
			                if (!properties.isUseMosh()) {
			                        commandEditText.setText("");
			                }
			                commandEditText.setHint(inheritedCommand);
			                commandEditText.addTextChangedListener(commandHintWatcher);
			                watchers.add(commandHintWatcher);
			                // Invokes the watcher once with the current text, so it acts before
			                // any typing.
			                commandHintWatcher.onTextChanged(commandEditText.getText(), 0, 0, 0);
			        } else {
				        hideCommandLayout();
			        }
                        }
                        // Whether or not setChecked changed the box, the next toggle is the user's.
                        programmaticToggle = true;
                }
        }

        public void setOnMoshEnabledListener(MoshEnabledListener enabledListener) {
                this.enabledListener = enabledListener;
        }
}
