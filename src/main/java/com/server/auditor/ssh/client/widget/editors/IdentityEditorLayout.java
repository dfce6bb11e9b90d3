/*
 * A compound view for entering connection credentials: a username, a password, an optional SSH key
 * and an optional attached saved identity. The edited value lives in identity, while mergeIdentity
 * holds what a parent group supplies, and inherited values appear only as hints beside a row
 * naming the group. setIdentity(identity, isHint, animate) switches the view between plain fields,
 * inline credentials and an attached identity's title, and getIdentity folds typed text back in
 * through saveIdentity before returning. init must supply the FragmentManager before the attach
 * buttons open the identity or key pickers, and changes are reported through
 * IdentityChangedListener.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.StyleableAttrs;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.pickers.IdentityPickerFragment;
import com.server.auditor.ssh.client.fragments.pickers.PickerFragment;
import com.server.auditor.ssh.client.fragments.pickers.SshKeyPickerFragment;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

public class IdentityEditorLayout extends LinearLayout {

    private final Context context;

    // Inherited from group titles and labels
    LinearLayout inheritedUsernameLayout;
    AppCompatTextView inheritedUsernameTitle;
    /**
     * The password row and its title are package-private because GroupTitleWatcher shows and hides
     * them.
     */
    LinearLayout inheritedPasswordLayout;
    AppCompatTextView inheritedPasswordTitle;
    private LinearLayout inheritedKeyLayout;
    private AppCompatTextView inheritedKeyTitle;
    private LinearLayout inheritedIdentityLayout;
    private AppCompatTextView inheritedIdentityTitle;

    // Views
    private ConstraintLayout usernameLayout;
    MaterialEditText usernameEditText;
    private LinearLayout rootLayout;
    private View identityLabel;
    private View identityDivider;
    private AppCompatTextView identityTextView;
    private RelativeLayout flipAnimationIdentityLayout;
    private ImageButton attachIdentityButton;
    private ImageButton detachIdentityButton;
    private LinearLayout passwordAndKeyLayout;
    MaterialEditText passwordEditText;
    private ConstraintLayout keyLayout;
    private AppCompatTextView keyTextView;
    private RelativeLayout flipAnimationKeyLayout;
    private ImageView attachKeyButton;
    private ImageView detachKeyButton;

    /**
     * Set only from XML attributes, so the single-argument constructor leaves both false and hides
     * the key and identity sections.
     */
    private boolean keyLayoutEnabled;
    private boolean identityLayoutEnabled;

    /**
     * mergeIdentity is what the group provides and is shown only as hints. identity is this
     * editor's own value: null until it is set, picked, or created from typed data by
     * saveIdentity, and also created empty by setSshKey.
     */
    private Identity mergeIdentity;
    private Identity identity;

    /**
     * This is the title of the group the merge identity comes from. setMergeIdentity updates it
     * only for a non-null merge identity, so it keeps the last title after the merge is cleared.
     */
    String groupTitle = "";

    private ConnectionRemoteProperties defaultProperties = new SshProperties(null, null, null, null, new Identity(), null, null);

    private TextWatcher fieldTextWatcher;

    /**
     * The hint watchers stay detached until a merge identity provides hints. They are removed
     * before each add so a field holds each watcher once, and reset() detaches them.
     */
    private TextWatcher usernameHintWatcher = new IdentityTextWatcher(this);
    private TextWatcher passwordHintWatcher = new GroupTitleWatcher(this);

    private TextFieldValidator fieldValidationHelper;

    /**
     * This is called with getIdentity() after own-identity and own-key changes, so every
     * notification also runs saveIdentity.
     */
    IdentityChangedListener identityChangedListener;

    /**
     * Set by init(). The picker methods dereference it, so it must be set before the attach
     * buttons are used.
     */
    FragmentManager fragmentManager;

    /**
     * loadGroupSshKey reads this group's SSH config, and reset() clears it.
     */
    private GroupDBModel group;

    public interface IdentityChangedListener {
        void onIdentityChanged(Identity identity);
    }

    /**
     * One instance handles clicks on both identity buttons, the key row and both key buttons,
     * dispatching on the view id.
     */
    private class IdentityClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.detach_identity_button:
                    // If exactly one of the own and merge identities is present, everything is
                    // cleared and the buttons animate. If both are present, the fields are cleared
                    // and the merge identity is reapplied as hints. If neither is present, the
                    // click does nothing.
                    if (identity == null && mergeIdentity != null || identity != null && mergeIdentity == null) {
                        // Clear inputs
                        setIdentity(null, false, true);
                    } else if (identity != null && mergeIdentity != null) {
                        // For inherited identity set null first to clear fields, then set merge identity as a hints
                        setIdentity(null, false, false);
                        setIdentity(mergeIdentity, true, false);
                    }
                    break;
                case R.id.detach_key_button:
                    loadGroupSshKey();
                    break;
                case R.id.attach_identity_button:
                    openIdentityList();
                    break;
                // Tapping the key row opens the picker only while no own key is set.
                case R.id.key_layout:
                    if (getSshKey() == null) {
                        openKeyList();
                    }
                    break;
                case R.id.attach_key_button:
                    openKeyList();
                    break;
            }
        }
    }


    /**
     * Falls back to the username when the title is null or empty; for example, an empty title with
     * username "root" gives "root".
     */
    private CharSequence titleOrUsername(Identity identity) {
        String title = identity.getTitle();
        if (TextUtils.isEmpty(title)) {
            return identity.getUsername();
        } else {
            return title;
        }
    }

    /**
     * Builds one bullet (U+2022) per character, so "abc" becomes three bullets. Both callers check
     * TextUtils.isEmpty first, so a null password never reaches here.
     */
    private CharSequence maskPassword(String originalPassword) {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < originalPassword.length(); i++) {
            password.append('\u2022');
        }

        return password.toString();
    }

    void hideLayout(LinearLayout layout) {
        layout.setVisibility(GONE);
    }

    /**
     * Used for the password, key and identity rows: it sets the group name and makes the row
     * visible.
     */
    void showInheritedTitle(LinearLayout layout, AppCompatTextView titleTextView, String groupTitle) {
        titleTextView.setText(groupTitle);
        layout.setVisibility(VISIBLE);
    }

    /**
     * There are two modes. With isMergeKey and a non-null key, the key is an inherited hint: the
     * own text and tag are cleared, the key name becomes the hint, the group row appears, and the
     * buttons are left alone. Otherwise the hint and group row are cleared, a non-merge key is
     * stored as the own key and reported to the listener, and the text and tag show sshKey. For
     * example, updateKeyState(null, true, ...) only wipes an inherited hint.
     */
    final void updateKeyState(SshKeyDBModel sshKey, boolean isMergeKey, boolean animate, String groupTitle) {
        if (isMergeKey && sshKey != null) {
            keyTextView.setTag(null);
            // setSshKey(null) is skipped when there is no identity, because setSshKey would create
            // an empty one.
            if (identity != null) {
                setSshKey(null);
            }
            keyTextView.setText("");
            keyTextView.setHint(sshKey.toString());
            showInheritedTitle(inheritedKeyLayout, inheritedKeyTitle, groupTitle);
        } else {
            keyTextView.setHint("");
            hideLayout(inheritedKeyLayout);
            // setSshKey creates an empty Identity when there is none, so even a null key leaves
            // hasIdentity() true afterwards.
            if (!isMergeKey) {
                setSshKey(sshKey);
                if (identityChangedListener != null) {
                    identityChangedListener.onIdentityChanged(getIdentity());
                }
            }
            if (keyTextView != null) {
                if (sshKey == null) {
                    keyTextView.setText("");
                } else {
                    keyTextView.setText(sshKey.toString());
                }
                // The tag mirrors the displayed own key; the merge branch sets it to null instead.
                keyTextView.setTag(sshKey);
            }
            updateKeyButtons(animate);
        }
    }

    /**
     * The attach button shows for a null identity or one that isn't visible (inline credentials);
     * the detach button shows only for a visible attached identity. When animating, a non-visible
     * identity starts no flip at all, and a null identity gets swapViews() before the flip starts.
     */
    private void updateIdentityButtons(Identity identity, boolean animate) {
        if (animate) {
            FlipAnimation rotation = new FlipAnimation(attachIdentityButton, detachIdentityButton);

            if (identity == null) {
                rotation.swapViews();
            } else {
                if (!identity.isVisible()) {
                    return;
                }
            }
            flipAnimationIdentityLayout.startAnimation(rotation);
        } else {
            if (identity == null) {
                attachIdentityButton.setVisibility(View.VISIBLE);
                detachIdentityButton.setVisibility(View.GONE);
            } else if (identity.isVisible()) {
                attachIdentityButton.setVisibility(View.GONE);
                detachIdentityButton.setVisibility(View.VISIBLE);
            } else {
                attachIdentityButton.setVisibility(View.VISIBLE);
                detachIdentityButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The attach button shows while there is no own key and the detach button while there is one.
     * The animated path flips between them, calling swapViews() first when no key is set.
     */
    private void updateKeyButtons(boolean animate) {
        if (animate) {
            FlipAnimation rotation = new FlipAnimation(attachKeyButton, detachKeyButton);

            if (getSshKey() == null) {
                rotation.swapViews();
            }

            flipAnimationKeyLayout.startAnimation(rotation);
        } else {
            attachKeyButton.setVisibility(getSshKey() == null ? View.VISIBLE : View.GONE);
            detachKeyButton.setVisibility(getSshKey() == null ? View.GONE : View.VISIBLE);
        }
    }

    private void hidePasswordAndKeyLayout() {
        passwordAndKeyLayout.setVisibility(View.GONE);
    }

    // Falls back to the key of the group's SSH config, if there is one
    private void loadGroupSshKey() {
        // Without a group, or without an SSH config on the group, the own key is simply cleared
        // with animation.
        if (group == null || group.getSshConfigId() == null) {
            updateKeyState(null, false, true, "");
            return;
        }

        // Reads the group's config from the database on the calling thread; if it yields null
        // properties, nothing changes.
        SshProperties groupSshProperties = App.getInstance().getSshConfigDBAdapter()
                .getItemByLocalId(group.getSshConfigId()).convertToSshConfig();
        if (groupSshProperties != null) {
            SshKeyDBModel groupSshKey = groupSshProperties.getSshKey();
            if (groupSshKey != null) {
                updateKeyState(groupSshKey, true, true, group.getTitle());
                // This call is needed because the merge branch of updateKeyState leaves the
                // buttons alone.
                updateKeyButtons(true);
            } else {
                updateKeyState(null, false, true, "");
            }
        }
    }

    /**
     * Returns only the own identity's key; an inherited key shown as a hint is not returned.
     */
    private SshKeyDBModel getSshKey() {
        return identity != null ? identity.getSshKey() : null;

    }

    /**
     * Replaces the content_frame container with the picker and adds the transaction to the back
     * stack. The choice comes back through an IdentitySelectListener holding this layout.
     */
    private void openIdentityList() {
        PickerFragment identitiesFragment = new IdentityPickerFragment();
        identitiesFragment.setSelectListener(new IdentitySelectListener(this));
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, identitiesFragment);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    /**
     * Follows the same flow as openIdentityList, using the SSH key picker and a KeySelectListener.
     */
    private void openKeyList() {
        PickerFragment sshKeysFragment = new SshKeyPickerFragment();
        sshKeysFragment.setSelectListener(new KeySelectListener(this));
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame,sshKeysFragment);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    private void setPassword(String password) {
        passwordEditText.setText(password);
    }

    /**
     * Creates an empty Identity on demand, so a key can be stored before any username or password
     * exists.
     */
    private void setSshKey(SshKeyDBModel sshKey) {
        if (identity == null) {
            identity = new Identity();
        }
        identity.setSshKey(sshKey);
    }

    private void setUsername(String username) {
        usernameEditText.setText(username);
    }

    public IdentityEditorLayout(final Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Attribute index 0 enables the key section and index 1 the identity section, both defaulting
     * to false. They are read before initViews, which applies them.
     */
    public IdentityEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.IdentityEditorLayout);
        keyLayoutEnabled = a.getBoolean(0, false);
        identityLayoutEnabled = a.getBoolean(1, false);
        a.recycle();
        initViews();
    }

    public IdentityEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.IdentityEditorLayout, defStyle, 0);
        keyLayoutEnabled = a.getBoolean(0, false);
        identityLayoutEnabled = a.getBoolean(1, false);
        a.recycle();
        initViews();
    }

    /**
     * Inflates into this view, looks up every child, then applies the two section flags and wires
     * the listeners.
     */
    private void initViews() {
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.identity_editor_item_layout, this);

        inheritedUsernameLayout = (LinearLayout) rootLayout.findViewById(R.id.inherited_title_username_layout);
        inheritedPasswordLayout = (LinearLayout) rootLayout.findViewById(R.id.inherited_title_password_layout);
        inheritedKeyLayout = (LinearLayout) rootLayout.findViewById(R.id.inherited_title_key_layout);
        inheritedIdentityLayout = (LinearLayout) rootLayout.findViewById(R.id.inherited_title_identity_layout);

        inheritedIdentityTitle = (AppCompatTextView) rootLayout.findViewById(R.id.inherited_identity_title);
        inheritedKeyTitle = (AppCompatTextView) rootLayout.findViewById(R.id.inherited_key_title);
        inheritedUsernameTitle = (AppCompatTextView) rootLayout.findViewById(R.id.inherited_username_title);
        inheritedPasswordTitle = (AppCompatTextView) rootLayout.findViewById(R.id.inherited_password_title);


        // Identity username
        usernameLayout = (ConstraintLayout) rootLayout.findViewById(R.id.username_layout);
        usernameEditText = (MaterialEditText) rootLayout.findViewById(R.id.username_edit_text);


        identityLabel = rootLayout.findViewById(R.id.identity_label);
        identityDivider = rootLayout.findViewById(R.id.identity_divider);
        identityTextView = (AppCompatTextView) rootLayout.findViewById(R.id.identity_text_view);

        flipAnimationIdentityLayout = (RelativeLayout) rootLayout.findViewById(R.id.flip_animation_identity_layout);
        attachIdentityButton = (ImageButton) rootLayout.findViewById(R.id.attach_identity_button);
        detachIdentityButton = (ImageButton) rootLayout.findViewById(R.id.detach_identity_button);

        // Identity username & password
        passwordAndKeyLayout = (LinearLayout) rootLayout.findViewById(R.id.password_and_key_layout);
        passwordEditText = (MaterialEditText) rootLayout.findViewById(R.id.password_edit_text);

        // One field watcher serves both edit texts; setIdentity(Identity) detaches it while
        // filling them from code.
        fieldTextWatcher = new FieldTextWatcher(this);
        usernameEditText.addTextChangedListener(fieldTextWatcher);
        passwordEditText.addTextChangedListener(fieldTextWatcher);

        // Key layout
        keyLayout = (ConstraintLayout) rootLayout.findViewById(R.id.key_layout);
        keyTextView = (AppCompatTextView) rootLayout.findViewById(R.id.key_text_view);

        flipAnimationKeyLayout = (RelativeLayout) rootLayout.findViewById(R.id.flip_animation_key_layout);
        attachKeyButton = (ImageView) rootLayout.findViewById(R.id.attach_key_button);
        detachKeyButton = (ImageView) rootLayout.findViewById(R.id.detach_key_button);

        flipAnimationIdentityLayout.setVisibility(identityLayoutEnabled ? VISIBLE : GONE);
        keyLayout.setVisibility(keyLayoutEnabled ? VISIBLE : GONE);

        IdentityClickListener listener = new IdentityClickListener();
        attachIdentityButton.setOnClickListener(listener);
        detachIdentityButton.setOnClickListener(listener);
        keyLayout.setOnClickListener(listener);
        attachKeyButton.setOnClickListener(listener);
        detachKeyButton.setOnClickListener(listener);

        // Validation runs against the username field only.
        fieldValidationHelper = new TextFieldValidator(usernameEditText);
    }

    private boolean hasIdentity() {
        return identity != null;
    }

    /**
     * The key counts only when the key section is enabled. For example, with the section disabled,
     * an empty username and password plus a set key give false.
     */
    private boolean hasIdentityData() {
        boolean hasData;
        if (keyLayoutEnabled) {
            hasData = !TextUtils.isEmpty(getUsername()) || !TextUtils.isEmpty(getPassword()) ||
                    getSshKey() != null;
        } else {
            hasData = !TextUtils.isEmpty(getUsername()) || !TextUtils.isEmpty(getPassword());
        }
        return hasData;
    }

    private void showPasswordAndKeyLayout() {
        passwordAndKeyLayout.setVisibility(VISIBLE);
    }

    /**
     * Forgets the group and detaches both hint watchers. Hints already set on the fields, and the
     * field watcher, stay in place.
     */
    public void reset() {
        group = null;

        usernameEditText.removeTextChangedListener(usernameHintWatcher);
        passwordEditText.removeTextChangedListener(passwordHintWatcher);
    }

    public void init(FragmentManager manager, GroupDBModel group) {
        this.fragmentManager = manager;
        this.group = group;
    }

    public void setFieldsSaveEnabled(boolean enabled) {
        usernameEditText.setSaveEnabled(enabled);
        passwordEditText.setSaveEnabled(enabled);
    }

    /**
     * Distinct ids keep saved field state apart when several editors share one hierarchy, because
     * Android keys view state by id.
     */
    public void setFieldIds(boolean saveEnabled, int usernameId, int passwordId) {
        setFieldsSaveEnabled(saveEnabled);

        usernameEditText.setId(usernameId);
        passwordEditText.setId(passwordId);
    }

    /**
     * A visible (attached) identity is never overwritten from the fields; a non-visible one takes
     * the current username, password and key. With no identity, a non-visible one is created only
     * if some field holds data; otherwise identity stays null.
     */
    public void saveIdentity() {
        if (hasIdentity()) {
            if (!identity.isVisible()) {
                identity.setUsername(getUsername());
                identity.setPassword(getPassword());
                identity.setSshKey(getSshKey());
            }
        } else if (hasIdentityData()) {
            identity = new Identity(getUsername(), getPassword(), getSshKey(), false);
        }
    }

    /**
     * Checks the username field through FormatErrorCallback against the incorrect-format message.
     */
    public boolean validateFormat() {
        return fieldValidationHelper.validateResource(R.string.error_incorrect_format, new FormatErrorCallback(IdentityEditorLayout.this));
    }

    /**
     * The required check runs first, and && skips FormatValidator when it fails.
     */
    public boolean validateRequired() {
        return fieldValidationHelper.validateResource(R.string.required_field, new NonEmptyValidator(IdentityEditorLayout.this))
                && fieldValidationHelper.validateResource(R.string.error_incorrect_format, new FormatValidator(IdentityEditorLayout.this));
    }

    /**
     * Runs the username validator, then the password validator, both through the helper bound to
     * the username field; the second runs only if the first passes.
     */
    public boolean validateAll() {
        return fieldValidationHelper.validate(new UsernameValidator(IdentityEditorLayout.this))
                && fieldValidationHelper.validate(new PasswordValidator(IdentityEditorLayout.this));
    }

    /**
     * This is not a pure getter: saveIdentity first copies field text into identity and may create
     * a new non-visible Identity.
     */
    public Identity getIdentity() {
        saveIdentity();
        return identity;
    }

    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    public String getUsername() {
        return usernameEditText.getText().toString();
    }

    public MaterialEditText getUsernameEditText() {
        return usernameEditText;
    }


    /**
     * Expects a non-null identity, which is dereferenced at once. The field watcher is detached
     * while the fields are filled from code and reattached afterwards. updateKeyState runs with
     * isMergeKey false, so it also stores the key and notifies the listener.
     */
    public void setIdentity(Identity identityModel) {
        // Remove text changed listeners
        usernameEditText.removeTextChangedListener(fieldTextWatcher);
        passwordEditText.removeTextChangedListener(fieldTextWatcher);
        // Set inputs to values
        identity = identityModel;
        setUsername(identity.getUsername());
        setPassword(identity.getPassword());
        updateKeyState(identity.getSshKey(), false, false, "");
        // Add text changed listeners
        usernameEditText.addTextChangedListener(fieldTextWatcher);
        passwordEditText.addTextChangedListener(fieldTextWatcher);
    }

    /**
     * Resets both fields, then lays out one of three states. A null identity gives plain fields
     * with default hints and every inherited row hidden. A non-visible identity gives inline
     * credentials, either as hints watched for the group row (isHint) or as field text, plus the
     * key state when the key section is on. A visible identity hides the password, key and
     * username fields and shows its title or username.
     */
    public void setIdentity(Identity identity, boolean isHint, boolean animateButtons) {
        boolean identityIsNull = identity == null;
        boolean identityNotVisible = identityIsNull || !identity.isVisible();

        // Reset inputs
        setUsername("");
        setPassword("");
        // The fields are editable only when no attached identity is visible; for example, they are
        // disabled while a saved identity's title is shown.
        passwordEditText.setEnabled(identityNotVisible);
        usernameEditText.setEnabled(identityNotVisible);

        if (identity == null) {
            showPasswordAndKeyLayout();

            usernameEditText.setHint(R.string.user_edit_hint);
            passwordEditText.setHint(R.string.password_edit_hint);

            identityLabel.setVisibility(GONE);
            identityDivider.setVisibility(GONE);
            identityTextView.setVisibility(GONE);
            identityTextView.setText("");

            usernameEditText.setVisibility(VISIBLE);

            hideLayout(inheritedUsernameLayout);
            hideLayout(inheritedPasswordLayout);
            hideLayout(inheritedIdentityLayout);
        } else {
            if (!identity.isVisible()) {
                // Inherited identity
                showPasswordAndKeyLayout();

                if (isHint) {
                    // Merge identity as hints
                    if (!TextUtils.isEmpty(identity.getUsername())) {
                        usernameEditText.setHint(identity.getUsername());
                        // Removing before adding keeps a single registration, and the direct
                        // onTextChanged call updates the group row for the current text at once.
                        usernameEditText.removeTextChangedListener(usernameHintWatcher);
                        usernameEditText.addTextChangedListener(usernameHintWatcher);
                        usernameHintWatcher.onTextChanged(usernameEditText.getText(), 0, 0, 0);
                    }
                    if (!TextUtils.isEmpty(identity.getPassword())) {
                        passwordEditText.setHint(maskPassword(identity.getPassword()));
                        passwordEditText.removeTextChangedListener(passwordHintWatcher);
                        passwordEditText.addTextChangedListener(passwordHintWatcher);
                        passwordHintWatcher.onTextChanged(passwordEditText.getText(), 0, 0, 0);
                    }
                } else {
                    // Set identity username and password
                    setUsername(identity.getUsername());
                    setPassword(identity.getPassword());
                }
                if (keyLayoutEnabled) {
                    // isHint doubles as isMergeKey, so a hinted identity's key becomes an
                    // inherited hint while a real identity's key becomes the own key.
                    updateKeyState(identity.getSshKey(), isHint, false, identity.getGroupTitle());
                }
                
            } else {
                // Our identity
                hidePasswordAndKeyLayout();

                identityLabel.setVisibility(VISIBLE);
                identityDivider.setVisibility(VISIBLE);
                identityTextView.setVisibility(VISIBLE);
                usernameEditText.setVisibility(GONE);

                CharSequence titleOrUsername = titleOrUsername(identity);
                if (isHint) {
                    identityTextView.setHint(titleOrUsername);
                    showInheritedTitle(inheritedIdentityLayout, inheritedIdentityTitle, identity.getGroupTitle());
                } else {
                    identityTextView.setText(titleOrUsername);
                }
            }
        }
        
        // A hint call never replaces identity. A non-hint call stores the argument, null included,
        // and reports getIdentity(), which runs saveIdentity on the just-cleared fields.
        if (!isHint) {
            this.identity = identity;
            if (identityChangedListener != null) {
                identityChangedListener.onIdentityChanged(getIdentity());
            }
        } else if (keyLayoutEnabled && identity == null) {
            updateKeyState(null, true, false, "");
        }

        updateIdentityButtons(identity, animateButtons);
    }

    public void setIdentityChangedListener(IdentityChangedListener listener) {
        this.identityChangedListener = listener;
    }

    /**
     * Stores the group's identity and redraws its hints. With no own identity and both fields
     * empty, it is applied through setIdentity as a hint, and null resets to plain fields. With an
     * own non-visible identity, a non-visible merge adds only hints and leaves typed text alone,
     * while a null merge restores the default hints. A visible own identity, or typed text without
     * an identity, is left as is.
     */
    public void setMergeIdentity(Identity mergeIdentity) {
        this.mergeIdentity = mergeIdentity;
        if (mergeIdentity != null) {
            groupTitle = mergeIdentity.getGroupTitle();
        }

        if (identity == null && (usernameEditText == null || TextUtils.isEmpty(usernameEditText.getText())) && (passwordEditText == null || TextUtils.isEmpty(passwordEditText.getText()))) {
            setIdentity(mergeIdentity, true, false);
        } else if (identity != null && !identity.isVisible()) {
            if (mergeIdentity != null && !mergeIdentity.isVisible()) {
                if (usernameEditText != null && !TextUtils.isEmpty(mergeIdentity.getUsername())) {
                    usernameEditText.setHint(mergeIdentity.getUsername());
                    usernameEditText.removeTextChangedListener(usernameHintWatcher);
                    usernameEditText.addTextChangedListener(usernameHintWatcher);
                    usernameHintWatcher.onTextChanged(usernameEditText.getText(), 0, 0, 0);
                }
                if (passwordEditText != null && !TextUtils.isEmpty(mergeIdentity.getPassword())) {
                    passwordEditText.setHint(maskPassword(mergeIdentity.getPassword()));
                    passwordEditText.removeTextChangedListener(passwordHintWatcher);
                    passwordEditText.addTextChangedListener(passwordHintWatcher);
                    passwordHintWatcher.onTextChanged(passwordEditText.getText(), 0, 0, 0);
                }
                // The inherited key fills in only when there is no own key, so a chosen key stays
                // in view.
                if (keyLayoutEnabled && getSshKey() == null && mergeIdentity.getSshKey() != null) {
                    updateKeyState(mergeIdentity.getSshKey(), true, false, mergeIdentity.getGroupTitle());
                }
            } else if (mergeIdentity == null) {
                // For a null merge, the default hints are restored, the hint watchers detached and
                // every inherited row hidden.
                if (usernameEditText != null) {
                    usernameEditText.setHint(R.string.user_edit_hint);
                    usernameEditText.removeTextChangedListener(usernameHintWatcher);
                    hideLayout(inheritedUsernameLayout);
                }

                if (passwordEditText != null) {
                    passwordEditText.setHint(R.string.password_edit_hint);
                    passwordEditText.removeTextChangedListener(passwordHintWatcher);
                    hideLayout(inheritedPasswordLayout);
                }

                if (keyTextView != null) {
                    keyTextView.setHint("");
                    hideLayout(inheritedKeyLayout);
                }
            }
        }
    }
}
