/*
 * Screen for choosing an SSH key type and size, entering a title and passphrase, and starting key
 * generation in the background. Clicks on the type and size rows open popup menus. Their listener
 * objects call back into the on...Selected methods, which update keyType and keySize and then call
 * refreshKeyInfo to resync the views. The generate menu item checks the title, asks for
 * confirmation when a key with that title already exists, and then starts an SshKeyGenTask on the
 * thread pool unless one is already running. The single progressDialog built in onCreate is
 * re-shown in onStart and dismissed in onStop for as long as that task runs.
 */
package com.server.auditor.ssh.client.keymanager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.crystalnix.terminal.transport.ssh.keys.SshKeyType;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.utils.PopupMenuHelper;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ViewUtils;
import com.server.auditor.ssh.client.utils.dialogs.ConfirmDialogs;
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheet;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

public class SshKeyGenActivity extends SshBaseFragmentActivity {

    /**
     * Created once in onCreate and reused for every generation; isKeyGenRunning treats a null
     * dialog as not running.
     */
    ProgressDialog progressDialog;
	ToggleButton passLockButton;

	CheckBox savePassphraseCheckBox;

	MaterialEditText passphraseField;
	private MaterialEditText titleField;
	private SshKeyGenerateTask keyGenTask;
	private RelativeLayout keySizeLayout;
	/**
	 * Holds the passphrase text captured when generation starts, so the task gets the value typed
	 * at that moment.
	 */
	private String passphrase;
	private TextFieldValidator fieldValidator;
	private PopupMenuHelper popupHelper;

	/**
	 * Starts as RSA with 2048 bits, the same pair that onKeyTypeSelected sets when RSA is picked.
	 */
	private SshKeyType keyType = SshKeyType.RSA;
	private int keySize = 2048;
	private TextView keyTypeLabel;
	private TextView keyTypeValue;
	private TextView keySizeValue;
	private TextView keySizeLabel;

	/**
	 * Only a task whose status is RUNNING counts, so a PENDING or FINISHED task from an earlier
	 * run does not block starting a new one.
	 */
	private boolean isKeyGenRunning() {
		return keyGenTask != null && keyGenTask.getStatus() == AsyncTask.Status.RUNNING && progressDialog != null;
	}

    final boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside, so it stays up until code
     * dismisses it.
     */
    final void showProgress() {
        progressDialog.setTitle(getResources().getString(R.string.title_progressdialog_key_gen));
        progressDialog.setMessage(getResources().getString(R.string.progressdialog_key_gen));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

	/**
	 * Both the direct generate path and the duplicate-title confirmation pass through here, so a
	 * second tap while a task runs only shows a toast.
	 */
	private void generateOrWarn() {
		if (isKeyGenRunning()) {
			Toast.makeText(SshKeyGenActivity.this, getString(R.string.toast_alreay_generate), Toast.LENGTH_LONG).show();
		} else {
			startKeyGeneration();
		}
	}

    /**
     * Refresh ui views for selected keyType
     */
    private void refreshKeyInfo() {
        // The row is made visible first and then hidden again for DSA and ED25519, which have a
        // fixed size. For example, picking ED25519 sets keySize to 256, writes "256" into the
        // value view, and hides the row. Any type not listed keeps its old click listener.
        keySizeLayout.setVisibility(View.VISIBLE);
        keyTypeValue.setText(keyType.toString());
        keySizeValue.setText(String.valueOf(keySize));
        switch (keyType) {
            case DSA:
                keySizeLayout
                        .setOnClickListener(null);
                keySizeLayout.setVisibility(View.GONE);
                break;
            case RSA:
                keySizeLayout
                        .setOnClickListener(createKeySizeClickListener());
                break;
            case ED25519:
                keySizeLayout
                        .setOnClickListener(null);
                keySizeLayout.setVisibility(View.GONE);
                break;
            case ECDSA:
                keySizeLayout
                        .setOnClickListener(createEcdsaSizeClickListener());
                break;
            default:
                break;
        }
    }

    // Shared text check used by the helper classes of this screen.
    static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

	/**
	 * Create new SshKeyGenerateTask
	 * 
	 * @param keyTitle
	 *            - title for generated key
	 * @return Task to generate key
	 */
	private SshKeyGenerateTask createTask(String keyTitle) {
		// The save-passphrase checkbox is read here, when the task is built, so changing it later
		// does not affect a running task.
		return new SshKeyGenTask(this, keyTitle, passphrase, keySize, keyType, savePassphraseCheckBox.isChecked());
	}

	private void attachSaveIconWatcher(MenuItem item) {
		// Sets the alpha once now so the icon is right before the first text change, and the
		// watcher then keeps it updated.
		updateSaveIconAlpha(item);
		titleField.addTextChangedListener(new TitleTextWatcher(this, item));
	}

	final void updateSaveIconAlpha(MenuItem item) {
		// The icon is fully opaque when the title has text and half transparent when it is empty,
		// so it shows when saving is possible.
		if (!TextUtils.isEmpty(titleField.getText())) {
			item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
		} else {
			item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
		}
	}

	private boolean isTitleValid() {
		// Fails on an empty title and uses R.string.required_field as the error resource.
		return fieldValidator.validateResource(R.string.required_field, ValidationRules.notEmpty);
	}

    private void startKeyGeneration() {
        // passphrase must be assigned before createTask, because createTask reads this field and
        // not the text view.
        passphrase = passphraseField.getText().toString();
        keyGenTask = createTask(titleField.getText().toString());
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting in AsyncTask's
        // default serial queue.
        keyGenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private View.OnClickListener createKeySizeClickListener() {
        return new KeySizeClickListener(this);
    }

    private PopupMenu.OnMenuItemClickListener createKeySizeMenuListener() {
        return new KeySizeMenuListener(this);
    }

    private View.OnClickListener createKeyTypeClickListener() {
        return new KeyTypeClickListener(this);
    }

    private PopupMenu.OnMenuItemClickListener createKeyTypeMenuListener() {
        return new KeyTypeMenuListener(this);
    }

    private View.OnClickListener createEcdsaSizeClickListener() {
        return new EcdsaKeySizeClickListener(this);
    }

    private PopupMenu.OnMenuItemClickListener createRsaSizeMenuListener() {
        return new RsaKeySizeMenuListener(this);
    }

    private void bindCredentialViews() {
        passphraseField = findViewById(R.id.generate_passphrase);
        passphraseField.addTextChangedListener(new PassphraseTextWatcher(this));
        titleField = findViewById(R.id.title_gen_key);
        SharedPreferences defaultPreferences = TermiusStorage.getInstance().getPreferences();
        // Both stored flags default to false when absent and are handed to the toggle listener,
        // which decides how the passphrase is revealed.
        boolean isPinCodeUsed = defaultPreferences.getBoolean("use_pin_code", false);
        boolean isLockPatternUsed = defaultPreferences.getBoolean("use_lock_pattern", false);
        passLockButton = findViewById(R.id.pass_lock_button);
        passLockButton.setOnClickListener(new PasswordToggleListener(this, isPinCodeUsed, isLockPatternUsed));
    }

    private void initKeyViews() {
        popupHelper = new PopupMenuHelper(this);
        RelativeLayout keyTypeLayout = findViewById(R.id.ssh_key_type_layout);
        keyTypeValue = findViewById(R.id.ssh_key_type_value);
        keyTypeLabel = findViewById(R.id.ssh_key_type_label);
        keySizeValue = findViewById(R.id.ssh_key_size_value);
        keySizeLabel = findViewById(R.id.ssh_key_size_label);
        keySizeLayout = findViewById(R.id.ssh_key_size_layout);
        keyTypeLayout.setOnClickListener(createKeyTypeClickListener());
        // The first refresh shows the default RSA 2048 and attaches the RSA size picker.
        refreshKeyInfo();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.key_generator);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.setToolbarElementsColor(toolbar, ThemeUtils.getThemeAttributeValue(this, R.attr.toolbarElementColor));
    }

    private void initValidator() {
        fieldValidator = new TextFieldValidator(titleField);
    }

	public void setBackgroundWhite(View view) {
        // Opens the ECDSA size menu anchored at the size label; choices are handled through
        // KeySizeMenuListener.
        popupHelper.show(R.menu.ecdsa_key_size_popup_menu, keySizeLabel, createKeySizeMenuListener());
	}

    public void onConfirmGenerate(DialogInterface dialog, int id) {
        // The dialog and button id are ignored, so any confirm click leads to the same
        // running-task check.
        generateOrWarn();
    }

    public void onKeyTypeClick(View view) {
        popupHelper.show(R.menu.key_type_popup_menu, keyTypeLabel, createKeyTypeMenuListener());
    }

    public boolean onEcdsaSizeSelected(MenuItem item) {
        int itemId = item.getItemId();
        // An id not listed leaves keySize unchanged, but the views are still refreshed and the
        // click is reported as handled.
        switch (itemId) {
            case R.id.ecdsa_key_size_256:
                keySize = 256;
                break;
            case R.id.ecdsa_key_size_384:
                keySize = 384;
                break;
            case R.id.ecdsa_key_size_521:
                keySize = 521;
                break;
        }
        refreshKeyInfo();
        return true;
    }

    public void onRsaKeySizeClick(View view) {
        popupHelper.show(R.menu.rsa_key_size_popup_menu, keySizeLabel, createRsaSizeMenuListener());
    }

    public boolean onKeyTypeSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each type resets the size to its default. For example, choosing ECDSA after RSA 4096
        // gives ECDSA 256, so a size from another type never carries over.
        switch (itemId) {
            case R.id.rsa_key_type:
                keyType = SshKeyType.RSA;
                keySize = 2048;
                break;
            case R.id.dsa_key_type:
                keyType = SshKeyType.DSA;
                keySize = 1024;
                break;
            case R.id.ecdsa_key_type:
                keyType = SshKeyType.ECDSA;
                keySize = 256;
                break;
            case R.id.ed25519_key_type:
                keyType = SshKeyType.ED25519;
                keySize = 256;
                break;
        }

        refreshKeyInfo();
        return true;
    }

    public boolean onRsaSizeSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.rsa_key_size_1024:
                keySize = 1024;
                break;
            case R.id.rsa_key_size_2048:
                keySize = 2048;
                break;
            case R.id.rsa_key_size_4096:
                keySize = 4096;
                break;
        }
        refreshKeyInfo();
        return true;
    }

    protected DialogInterface.OnClickListener createConfirmListener() {
        return new GenerateConfirmListener(this);
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 with RESULT_OK marks the toggle checked and picks the unlock drawable
		// by theme: id 0 gets the blue drawable and any other id gets the green one. Clearing the
		// transformation method then shows the passphrase as plain text.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			passLockButton.setChecked(true);
			if (TermiusStorage.getInstance().getThemeId() == 0) {
				passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
			} else {
				passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
			}
			passphraseField.setTransformationMethod(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentLayout(R.layout.ssh_key_gen_layout);
        setupToolbar();
        bindCredentialViews();
        initKeyViews();
        initValidator();
		// The dialog must exist before showProgress or onStart use it; it is built after the views
		// are bound.
		progressDialog = new ProgressDialog(this);
		savePassphraseCheckBox = findViewById(R.id.check_box_save_passphrase);
		// The save-passphrase option starts unchecked each time the activity is created.
		savePassphraseCheckBox.setChecked(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The unsynced menu is inflated first, so getItem(size - 1) below picks the last item of
		// generate_key_menu, which gets the title watcher.
		if (TermiusStorage.getInstance().hasUnsyncedData()) {
			getMenuInflater().inflate(R.menu.unsynced_menu, menu);
		}
		getMenuInflater().inflate(R.menu.generate_key_menu, menu);
		attachSaveIconWatcher(menu.getItem(menu.size() - 1));
        ThemeUtils.tintMenuItems(menu, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        switch(id) {
            case R.id.generate:
                // With an invalid title the validator shows its error and the item is still
                // consumed, without starting anything.
                if (isTitleValid()) {
                    // A title that matches an existing key opens a duplicate dialog instead of
                    // generating, and the listener from createConfirmListener continues from
                    // there.
                    if (App.getInstance().getSshKeyDBAdapter().isSshKeyExists(titleField.getText().toString())) {
                        ConfirmDialogs.showDuplicateDialog(this, createConfirmListener());
                    } else {
                        generateOrWarn();
                    }
                }
                return true;
            case R.id.unsynced_data:
                // The literal "key" fills the format placeholder of the unsynced title string.
                String string = String.format(getString(R.string.unsynced_title), "key");
                UnsyncedBottomSheet sheet = new UnsyncedBottomSheet(this, string, item);
                sheet.show();
                // After the sheet opens, the item switches to the attention icon at half alpha.
                item.setIcon(R.drawable.ic_unsynced_attention);
                item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
                return true;
        }

		// Items not handled here, such as home-up, go to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When the activity returns to the foreground while the task is still running, the dialog
		// that onStop dismissed is shown again.
		if (isKeyGenRunning()) {
			progressDialog.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing on stop keeps the dialog from staying attached to a hidden activity; onStart
		// restores it if the task is still running.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
