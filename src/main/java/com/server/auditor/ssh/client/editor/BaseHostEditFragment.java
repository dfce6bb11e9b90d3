/*
 * Shared host editor screen that holds one EditorDataHolder and wires the alias, group, tags and
 * backspace fields plus two collapsible SSH and Telnet sections around it. onCreate loads the
 * parent group from the arguments, onCreateView builds the views and editors in a fixed order, and
 * onViewCreated fills in missing properties and pushes the model into the editors. A section is
 * shown by checking its checkbox; the checked-change listener then toggles the layout's visibility
 * and the editor's enablement, and onResume re-posts those checks for sections marked visible.
 * Password fields start masked and are revealed by a lock toggle, which first asks for the PIN or
 * pattern when protection is on.
 */
package com.server.auditor.ssh.client.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.haibison.android.lockpattern.LockPatternActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.PasswordChecker;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.hosteditor.SshPropertiesEditor;
import com.server.auditor.ssh.client.hosteditor.TelnetPropertiesEditor;
import com.server.auditor.ssh.client.widget.editors.BackspaceTypeEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

public abstract class BaseHostEditFragment extends SaveEditorFragment implements ConnectionListener {
	/**
	 * Whether the SSH section should be expanded; set when the section is shown or toggled, and
	 * read by onResume to re-check the section's box.
	 */
	private boolean sshVisible;
	private boolean telnetVisible;
	/**
	 * True until the first onViewCreated finishes, so existing properties force a section visible
	 * only once, not on each later view recreation.
	 */
	private boolean firstLoad = true;
	private CheckBox showHideSsh;
	private CheckBox showHideTelnet;
	/**
	 * Single model handed to the tags, backspace and parent-group editors; its group is passed to
	 * both property editors when they are created.
	 */
	protected EditorDataHolder hostEditModel = new EditorDataHolder();
	private LinearLayout sshLayout;
	protected MaterialEditText aliasEditText;
	protected SshPropertiesEditor sshFieldsEditor;
	private ToggleButton sshPassLockButton;
	protected TelnetPropertiesEditor telnetFieldsEditor;
	private ToggleButton telnetPassLockButton;
	private LinearLayout telnetLayout;
	private MaterialEditText sshPassField;
	protected TagsEditorLayout tagsEditor;
	protected ParentGroupEditorLayout parentGroupEditor;
	private MaterialEditText telnetPassField;
	protected BackspaceTypeEditorLayout backspaceTypeEditor;

	/**
	 * Overridable factory; it reads hostEditModel.group, so it must run after onCreate has loaded
	 * the group.
	 */
	protected SshPropertiesEditor createSshFieldsEditor(View root) {
		return new SshPropertiesEditor(getActivity(), getFragmentManager(), hostEditModel.group, root);
	}

	/**
	 * Subclass hook called from onCreateView after the base fields exist and before the property
	 * editors are built.
	 */
	protected abstract void inflateSpecificFields(View root);

	public String getAlias() {
		return aliasEditText.getText().toString();
	}

	/**
	 * Stores the connection under connection_bundle as the fragment's only argument, replacing any
	 * earlier arguments; no group_id is written, so onCreate's getLong gets the Bundle default of
	 * 0.
	 */
	protected static Fragment withConnectionArgs(Fragment fragment, Connection connection) {
		Bundle args = new Bundle();
		args.putParcelable("connection_bundle", connection);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reports hostEditModel.backspaceType, with null treated as false.
	 */
	public boolean isSshEnabled() {
		return hostEditModel.backspaceType != null && hostEditModel.backspaceType;
	}

	public GroupDBModel getGroup() {
		return hostEditModel.group;
	}

	/**
	 * Checking the box fires HostTypeCheckedListener, which expands the section; checkTelnet below
	 * works the same way for Telnet.
	 */
	public void checkSsh() {
		showHideSsh.setChecked(true);
	}

	public void checkTelnet() {
		showHideTelnet.setChecked(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.config_editor_base_fragment, container, false);
		// Sections come first because they assign sshLayout and telnetLayout, which the password
		// lookups below search.
		setupSshTelnetSections(root);
		// Assigns parentGroupEditor, tagsEditor and backspaceTypeEditor, which are used at the end
		// of this method and in onViewCreated.
		setupBaseFields(root);
		inflateSpecificFields(root);
		sshFieldsEditor = createSshFieldsEditor(root);
		telnetFieldsEditor = createTelnetFieldsEditor(root);
		// Both sections contain the same ids, so each lookup is scoped to its own layout to get
		// the right password field and toggle.
		TextInputLayout sshTextInputLayout = sshLayout.findViewById(R.id.text_input_layout_pass);
		sshPassField = (MaterialEditText) sshTextInputLayout.getEditText();
		sshPassLockButton = sshLayout.findViewById(R.id.pass_lock_button);
		// Request code 100 marks the SSH toggle and 110 the Telnet one; onActivityResult switches
		// on these to know which field to reveal.
		setupPassLockButton(sshPassLockButton, sshPassField, 100);
		TextInputLayout telnetTextInputLayout = telnetLayout.findViewById(R.id.text_input_layout_pass);
		telnetPassField = (MaterialEditText) telnetTextInputLayout.getEditText();
		telnetPassLockButton = telnetLayout.findViewById(R.id.pass_lock_button);
		setupPassLockButton(telnetPassLockButton, telnetPassField, 110);
		parentGroupEditor.setFragmentAndListeners(getFragmentManager(), sshFieldsEditor, telnetFieldsEditor);
		parentGroupEditor.setHostEditModel(hostEditModel);
		return wrapInScroll(root);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int themeId;
		switch(requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				sshPassLockButton.setChecked(true);
				themeId = TermiusStorage.getInstance().getThemeId();
				// Theme 0 uses the blue drawables, any other theme id the green ones.
				if (themeId == 0) {
					sshPassLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
				} else {
					sshPassLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
				}
				// A null transformation shows the password as plain text.
				sshPassField.setTransformationMethod(null);
			}
			break;
		case 110:
			if (resultCode == Activity.RESULT_OK) {
				telnetPassLockButton.setChecked(true);
				themeId = TermiusStorage.getInstance().getThemeId();
				if (themeId == 0) {
					telnetPassLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
				} else {
					telnetPassLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
				}
				telnetPassField.setTransformationMethod(null);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tagsEditor.setTagChips(hostEditModel.tags);
		// An id of -1 marks a new host, so its SSH section opens by default.
		if (hostEditModel.id == -1) {
			showSshSection();
		}
		// Missing properties get empty objects so the editors below never receive null; present
		// ones mark their section visible on the first load only, leaving later visibility to the
		// user's toggles.
		if (hostEditModel.sshProperties == null) {
			hostEditModel.sshProperties = new SshProperties();
		} else if (firstLoad) {
			sshVisible = true;
		}
		if (hostEditModel.telnetProperties == null) {
			hostEditModel.telnetProperties = new TelnetProperties();
		} else if (firstLoad) {
			telnetVisible = true;
		}
		if (hostEditModel.chainHost == null) {
			hostEditModel.chainHost = new ChainingHost();
		}
        sshFieldsEditor.setProperties(hostEditModel.sshProperties);
		sshFieldsEditor.applyConfig();
        telnetFieldsEditor.setProperties(hostEditModel.telnetProperties);
		telnetFieldsEditor.applyConfig();
		// The chain host is non-null here because of the check just above.
		sshFieldsEditor.storeChainingHost(hostEditModel.chainHost);
		if (hostEditModel.group != null) {
			parentGroupEditor.setParentGroup(hostEditModel.group);
		}
		// Later onViewCreated calls, such as after returning from the back stack, keep the current
		// sshVisible and telnetVisible instead of deriving them again.
		firstLoad = false;
	}

	private void setupPassLockButton(ToggleButton passLockButton, MaterialEditText passField, int REQ_CODE) {
		passLockButton.setOnClickListener(new PassLockClickListener(this, passLockButton, REQ_CODE, passField));
	}

	/**
	 * The click has already flipped the toggle when this runs. Checking it with PIN or pattern
	 * protection on resets it to unchecked and starts the check activity, and onActivityResult
	 * completes the reveal; without protection the field is revealed at once. Unchecking masks the
	 * field again.
	 */
	public void onPassLockClicked(ToggleButton passLockButton, int requestCode, MaterialEditText passField, View v) {
		boolean isChecked = passLockButton.isChecked();
		if (isChecked) {
			if (PasswordChecker.isProtectionEnabled(this.getActivity())) {
				Intent checkPasswordIntent = new Intent(getActivity(), PinScreenActivity.class);
				checkPasswordIntent.setAction("pin_screen_action_confirm");
				// Pattern lock takes precedence: the PIN intent built above is replaced, and the
				// current theme id is passed along.
				if (PasswordChecker.isPatternEnabled(this.getActivity())) {
					checkPasswordIntent = new Intent(this.getActivity(), LockPatternActivity.class);
					checkPasswordIntent.putExtra("theme_id",
							TermiusStorage.getInstance().getThemeId());
					checkPasswordIntent.setAction(LockPatternActivity.ACTION_COMPARE_PATTERN);
				}
				((ToggleButton)v).setChecked(false);
				startActivityForResult(checkPasswordIntent, requestCode);
			} else {
				int themeId = TermiusStorage.getInstance().getThemeId();
				if (themeId == 0) {
					passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
				} else {
					passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
				}
				passField.setTransformationMethod(null);
			}
		} else {
			int themeId = TermiusStorage.getInstance().getThemeId();
			if (themeId == 0) {
				passLockButton.setBackgroundResource(R.drawable.btn_pass_lock_blue);
			} else {
				passLockButton.setBackgroundResource(R.drawable.btn_pass_lock_green);
			}
			// A new PasswordTransformationMethod masks the text again.
			passField.setTransformationMethod(new PasswordTransformationMethod());
		}
	}

	/**
	 * Updates the model and the editor view together so the two stay in step.
	 */
	public void setBackspaceType(Boolean backspaceType) {
		hostEditModel.backspaceType = backspaceType;
		backspaceTypeEditor.setBackspaceType(backspaceType);
	}

	protected void setupBaseFields(View inflatedView) {
		aliasEditText = inflatedView.findViewById(R.id.alias_edit_text);
		parentGroupEditor = inflatedView.findViewById(R.id.parent_group_item_layout);
		tagsEditor = inflatedView.findViewById(R.id.tag_editor_layout);
		tagsEditor.setFragmentManager(getFragmentManager());
		tagsEditor.setHostEditModel(hostEditModel);
		backspaceTypeEditor = inflatedView.findViewById(R.id.backspace_type_editor_layout);
		backspaceTypeEditor.setHostEditModel(hostEditModel);
		// Seeds the editor with whatever backspaceType the model holds when the view is built,
		// which may be null.
		backspaceTypeEditor.setBackspaceType(hostEditModel.backspaceType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Bundle.getLong returns 0 when group_id is absent; the boxed value is looked up by
			// local id before onCreateView, so the property editors receive the group.
			Long localGroupId = args.getLong("group_id");
			hostEditModel.group = App.getInstance().getGroupDBAdapter().getItemByLocalId(localGroupId);
		}
	}

	public void setAlias(String alias) {
        hostEditModel.alias = alias;
		aliasEditText.setText(alias);
	}

	/**
	 * Posting defers checkSsh to showHideSsh's message queue, so the box is checked after the
	 * current work ends; the flag is set at once so onResume sees it.
	 */
	protected void showSshSection() {
		sshVisible = true;
		showHideSsh.post(new ShowSshRunnable(this));
	}

	protected void showTelnetSection() {
		telnetVisible = true;
		showHideTelnet.post(new ShowTelnetRunnable(this));
	}

	/**
	 * Shared by both checkboxes, with the button id choosing the section. An unchecked section is
	 * hidden and its editor disabled. Only the SSH title changes text, to ssh_mosh when collapsed
	 * and ssh when expanded; both titles switch between the title and description color
	 * attributes.
	 */
	public void onSectionCheckedChanged(TextView tvSsh, TextView tvTelnet, CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
		case R.id.show_hide_ssh:
			sshVisible = isChecked;
			if (!sshVisible) {
				tvSsh.setText(this.getString(R.string.ssh_mosh));
				int textColorTitle = getStyledInt(tvSsh, R.attr.clickableLayoutTitleColor);
				tvSsh.setTextColor(textColorTitle);
				sshLayout.setVisibility(View.GONE);
			} else {
				tvSsh.setText(this.getString(R.string.ssh));
				int textColor = getStyledInt(tvSsh, R.attr.clickableLayoutDescriptionColor);
				tvSsh.setTextColor(textColor);
				sshLayout.setVisibility(View.VISIBLE);
			}
			sshFieldsEditor.setEnabled(sshVisible);
			break;
		case R.id.show_hide_telnet:
			telnetVisible = isChecked;
			if (!telnetVisible) {
				telnetLayout.setVisibility(View.GONE);
				int textColorTitle = getStyledInt(tvTelnet, R.attr.clickableLayoutTitleColor);
				tvTelnet.setTextColor(textColorTitle);
			} else {
				telnetLayout.setVisibility(View.VISIBLE);
				int textColor = getStyledInt(tvTelnet, R.attr.clickableLayoutDescriptionColor);
				tvTelnet.setTextColor(textColor);
			}
			telnetFieldsEditor.setEnabled(telnetVisible);
			break;
		}
	}

	/**
	 * Tapping a header toggles its checkbox, which then routes through onSectionCheckedChanged.
	 */
	public void onHeadClicked(View v) {
		switch(v.getId()) {
		case R.id.ssh_head_layout:
			showHideSsh.toggle();
			return;
		case R.id.telnet_head_layout:
			showHideTelnet.toggle();
		}
	}

	private TelnetPropertiesEditor createTelnetFieldsEditor(View root) {
		return new TelnetPropertiesEditor(this.getActivity(), getFragmentManager(), hostEditModel.group, root);
	}

	/**
	 * Resolves one theme attribute as an int, 0 if it is unresolved, and recycles the TypedArray,
	 * which must not be used after that.
	 */
	private static int getStyledInt(TextView view, int attr) {
		TypedArray a = view.getContext().obtainStyledAttributes(new int[]{attr});
		int value = a.getInt(0, 0);
		a.recycle();
		return value;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-posts the checks for sections marked visible, so a recreated view opens them again.
		if (sshVisible) {
			showSshSection();
		}
		if (telnetVisible) {
			showTelnetSection();
		}
	}

	private void setupSshTelnetSections(View rootView) {
		showHideSsh = rootView.findViewById(R.id.show_hide_ssh);
		showHideTelnet = rootView.findViewById(R.id.show_hide_telnet);
		TextView ssh = rootView.findViewById(R.id.ssh_mosh_title);
		TextView telnet = rootView.findViewById(R.id.telnet_title);
		ViewGroup sshLayout = rootView.findViewById(R.id.ssh_layout);
		ViewGroup telnetLayout = rootView.findViewById(R.id.telnet_layout);
		ViewGroup sshFieldsLayout = rootView.findViewById(R.id.ssh_fields_layout);

		// Gives all three containers 200 ms transitions with linear timing; transition type 4 is
		// enabled and receives the interpolator.
		if (Build.VERSION.SDK_INT >= 16) {
			sshLayout.getLayoutTransition().enableTransitionType(4);
			sshLayout.getLayoutTransition().setDuration(200);
			sshLayout.getLayoutTransition().setInterpolator(4, new LinearInterpolator());
			telnetLayout.getLayoutTransition().enableTransitionType(4);
			telnetLayout.getLayoutTransition().setDuration(200);
			telnetLayout.getLayoutTransition().setInterpolator(4, new LinearInterpolator());
			sshFieldsLayout.getLayoutTransition().enableTransitionType(4);
			sshFieldsLayout.getLayoutTransition().setDuration(200);
			sshFieldsLayout.getLayoutTransition().setInterpolator(4, new LinearInterpolator());
		}

		// These fields get the expandable inner layouts, not the ssh_layout and telnet_layout
		// containers animated above, which share the local names.
		this.sshLayout = rootView.findViewById(R.id.expandable_ssh);
		this.telnetLayout = rootView.findViewById(R.id.expandable_telnet);
		// One listener instance serves both checkboxes and holds both title views.
		HostTypeCheckedListener checkedChange = new HostTypeCheckedListener(this, ssh, telnet);
		showHideSsh.setOnCheckedChangeListener(checkedChange);
		showHideTelnet.setOnCheckedChangeListener(checkedChange);
		HostTypeHeadClickListener expandListener = new HostTypeHeadClickListener(this);
		rootView.findViewById(R.id.ssh_head_layout).setOnClickListener(expandListener);
		rootView.findViewById(R.id.telnet_head_layout).setOnClickListener(expandListener);
	}
}
