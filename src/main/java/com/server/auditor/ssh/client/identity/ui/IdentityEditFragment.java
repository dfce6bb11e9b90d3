/*
 * Editor screen that creates or updates one identity from a username, a password, a title and an
 * optional SSH key. setIdentityData sets the mode: an id above zero means edit, and anything else
 * means create. saveEditor validates the input and builds an IdentityDBModel. It then stores the
 * model at once, or shows a duplicate dialog whose overwrite button stores it later through
 * SaveIdentityClickListener. The password field can be revealed after the PIN or pattern check
 * that PassLockToggleListener starts, and that check's result returns here under request code 100.
 */
package com.server.auditor.ssh.client.identity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.editor.AbstractEditorFragment;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.dialogs.ConfirmDialogs;
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheet;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

public class IdentityEditFragment extends AbstractEditorFragment
        implements ConnectionListener {

    private IdentityEditorLayout identityEditor;

    /**
     * Starts as an empty Identity so that onCreateView and setTitle have an object to write to.
     * setIdentityData may replace it, and a null replacement skips the prefill in onCreateView.
     */
    private Identity identity = new Identity();
    /**
     * Local database id of the identity being edited. The default -1, like any value not above
     * zero, selects postItem, the create title and no copying of stored fields.
     */
    private long identityId = -1;

    private EditText titleEditText;

    /**
     * Package-private so that PassLockToggleListener can change the icon and the password masking.
     * Both fields are null until onCreateView assigns them.
     */
    ToggleButton passLockButton;
    MaterialEditText passwordEditText;

    private View.OnClickListener passLockListener = new PassLockToggleListener(this);

    /**
     * Called directly when no duplicate exists, or later by the dialog's overwrite button. In
     * either case it stores the model, closes the editor and then starts a full sync.
     */
    private void saveIdentity(IdentityDBModel model) {
        if (identityId > 0) {
            App.getInstance().getIdentityApiAdapter().putItem(model);
        } else {
            App.getInstance().getIdentityApiAdapter().postItem(model);
        }
        getParentFragmentManager().popBackStack();
        App.getInstance().getSyncServiceHelper().startFullSync();
    }

    // Shows a confirmation dialog when an identical identity already exists
    private boolean checkDuplicateAndConfirm(IdentityDBModel model, DialogInterface.OnClickListener overwriteListener) {
        // A true result means the caller must not save now. Saving then happens only if the user
        // confirms in the dialog.
        boolean hasDuplicate = App.getInstance().getIdentityDBAdapter().checkOnRepeatInNotDeletedItems(model);
        if (hasDuplicate)
            ConfirmDialogs.showDuplicateDialog(getActivity(), overwriteListener);
        return hasDuplicate;
    }

    private DialogInterface.OnClickListener createOverwriteListener(final IdentityDBModel model) {
        return new SaveIdentityClickListener(this, model);
    }

    @Override
    public void setupListeners() {
        identityEditor.getUsernameEditText().addTextChangedListener(new InvalidateMenuTextWatcher(this));
    }

    @Override
    protected void saveEditor() {
        // Stops when a required field fails validation, so nothing is stored and no event is
        // posted.
        if (!identityEditor.validateRequired())
            return;

        IdentityDBModel model = createIdentityModel();
        if (!checkDuplicateAndConfirm(model, createOverwriteListener(model))) {
            saveIdentity(model);
        }
        // Runs in both branches, including while the duplicate dialog is still waiting for an
        // answer. The event carries the Identity converted from the model that has not been saved.
        EventBus.getInstance()
                .post(new IdentityEvent(model.convertToIdentity()));
    }

    public IdentityDBModel createIdentityModel() {
        IdentityDBModel model = new IdentityDBModel(
                identityEditor.getUsername(),
                identityEditor.getPassword(),
                getTitleText(),
                false);

        // The SSH key is linked by its local database id, and no key id is set when no key is
        // chosen.
        if (identityEditor.getIdentity().getSshKey() != null) {
            model.setSshKeyId(identityEditor.getIdentity().getSshKey().getIdInDatabase());
        }

        if (identityId > 0) {
            // In edit mode the stored row supplies the server id and the update time, and the
            // local id is reused, so the new model has the same identity as the stored record.
            IdentityDBModel original = (IdentityDBModel) App.getInstance().getIdentityDBAdapter().getItemByLocalId(identityId);
            model.setIdOnServer(original.getIdOnServer());
            model.setUpdatedAtTime(original.getUpdatedAtTime());
            model.setIdInDatabase(identityId);
        }

        // Building the model also hides the soft keyboard, and this needs an attached fragment
        // because getActivity() is dereferenced.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        model.setVisible(true);
        return model;
    }

    public String getTitleText() {
        return titleEditText.getText().toString();
    }

    @Override
    public int getTitleResId() {
        // For example, id 5 gives the edit title, and the default -1 gives the create title.
        if (identityId > 0)
            return R.string.edit_ssh_identity;
        else
            return R.string.create_new_identity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.create_identity, container, false);

        titleEditText = (EditText) view.findViewById(R.id.title_edit_text);

        identityEditor = (IdentityEditorLayout) view.findViewById(R.id.identity_editor_layout);
        identityEditor.init(getParentFragmentManager(), null);
        identityEditor.setFieldsSaveEnabled(true);
        passLockButton = (ToggleButton) identityEditor.findViewById(R.id.pass_lock_button);
        passLockButton.setOnClickListener(passLockListener);
        passwordEditText = (MaterialEditText) identityEditor.findViewById(R.id.password_edit_text);

        // The prefill runs only here, so setIdentityData has to be called before the view is
        // created for its data to appear.
        if (identity != null) {
            setTitle(identity.getTitle());
            identityEditor.setIdentity(identity);
        }

        return wrapInScrollWithBackground(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 100 is the request code that PassLockToggleListener uses for the PIN or pattern
            // screen. Only RESULT_OK reveals the password.
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        passLockButton.setChecked(true);
                        // Theme id 0 gets the blue unlocked icon, and every other theme gets the
                        // green one.
                        if (TermiusStorage.getInstance().getThemeId() == 0)
                            passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                        else
                            passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                        // A null transformation method shows the password as plain text.
                        passwordEditText.setTransformationMethod(null);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void setIdentityData(long id, Identity identity) {
        this.identityId = id;
        this.identity = identity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The unsynced-data item appears only while storage reports unsynced data, and
        // onOptionsItemSelected handles taps on it.
        if (TermiusStorage.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
        ThemeUtils.tintMenuItems(menu, false);
    }

    public void onOverwriteConfirmed(IdentityDBModel model, DialogInterface dialog, int which) {
        saveIdentity(model);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.unsynced_data) {
            String s =
                    String.format(
                            getString(R.string.unsynced_title),
                            "identity"
                    );
            UnsyncedBottomSheet bottomSheet = new UnsyncedBottomSheet(getActivity(), s, item);
            bottomSheet.show();

            item.setIcon(R.drawable.ic_unsynced_attention);
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean isInputEmpty() {
        // Any field that fails full validation makes the input count as empty.
        return !identityEditor.validateAll();
    }

    public void setTitle(String title) {
        identity.setTitle(title);
        titleEditText.setText(title);
    }
}
