/*
 * Screen for changing the account password, driven by click listeners and sync-service callbacks.
 * onValidatedFieldClick checks the three fields. onInputComplete builds new salts and keys and
 * sends the request. onServiceCallback then closes the screen, asks for a two-factor code, or
 * shows an error. The salts, new keys and request are kept in fields between these calls, because
 * the server's reply comes after onInputComplete returns and a 487 reply resends the same request.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.ActionCallback;
import com.server.auditor.ssh.client.crypto.CryptoUtils;
import com.server.auditor.ssh.client.crypto.EncryptedFieldProcessor;
import com.server.auditor.ssh.client.crypto.FieldClickListener;
import com.server.auditor.ssh.client.crypto.SecretInputHandler;
import com.server.auditor.ssh.client.crypto.SecretKeyStore;
import com.server.auditor.ssh.client.crypto.SyncCrypto;
import com.server.auditor.ssh.client.crypto.ValidatedFieldClickListener;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorController;
import com.server.auditor.ssh.client.interfaces.InputCallback;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import java.security.SecureRandom;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

/**
 * Changes the account's password: the current one, the new one twice (each with a show button).
 * The request carries both passwords as the app sends passwords (CryptoUtils.encryptPassword),
 * new salts and the synced rows encrypted with the new password's keys; once the server takes it
 * (with the two-factor code when it asks), the new salts and keys are kept and the screen closes.
 */
public class ChangePasswordActivity extends AppCompatActivity implements SecretInputHandler, SyncCallbackResultReceiver {

    private EditText currentField;
    private EditText newField;
    private EditText confirmField;
    private SyncServiceHelper syncServiceHelper;
    private TwoFactorController twoFactor;
    private ChangePasswordModel request;
    private String salt;
    private String hmacSalt;
    private byte[] newKey;
    private byte[] newHmacKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        currentField = findViewById(R.id.current_password);
        newField = findViewById(R.id.new_password);
        confirmField = findViewById(R.id.confirm_password);
        findViewById(R.id.show_current_password).setOnClickListener(new FieldClickListener(this, currentField));
        findViewById(R.id.show_new_password).setOnClickListener(new FieldClickListener(this, newField));
        findViewById(R.id.change_password_button).setOnClickListener(
                new ValidatedFieldClickListener(this, newField, new ActionCallback(this)));
        twoFactor = new TwoFactorController(this);
        syncServiceHelper = App.getInstance().getSyncServiceHelper();
        // Registered here and removed in onDestroy, so callbacks reach this screen only while it
        // exists; onServiceCallback filters them by action.
        syncServiceHelper.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        syncServiceHelper.removeListener(this);
    }

    /** A field's show button shows its text, or hides it again. */
    @Override
    public void onFieldClick(EditText field, View view) {
        // Only the variation bits are compared. A field whose variation is
        // TYPE_TEXT_VARIATION_PASSWORD becomes visible text, and any other variation becomes a
        // password again.
        boolean hidden = (field.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        field.setInputType(InputType.TYPE_CLASS_TEXT
                | (hidden ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    /** The current password is required, the new one too, and its confirmation must match it. */
    @Override
    public void onValidatedFieldClick(EditText field, InputCallback callback, View view) {
        // field is the one given to ValidatedFieldClickListener in onCreate. The checks run in
        // order, and only the first failure sets an error.
        if (TextUtils.isEmpty(currentField.getText())) {
            currentField.setError(getString(R.string.required_field));
        } else if (TextUtils.isEmpty(field.getText())) {
            field.setError(getString(R.string.error_empty_password));
        } else if (!field.getText().toString().equals(confirmField.getText().toString())) {
            confirmField.setError(getString(R.string.change_password_mismatch));
        } else {
            callback.onComplete();
        }
    }

    /**
     * The new password's keys (with the new salts) re-encrypt the synced rows, which go with the
     * request; until the server takes it, the account keeps its salts and keys.
     */
    @Override
    public void onInputComplete() {
        salt = newSalt();
        hmacSalt = newSalt();
        TermiusStorage storage = TermiusStorage.getInstance();
        SecretKeyStore keys = storage.getKeyStore();
        // The current salts and keys are captured first, so they can be put back after
        // generateKeys has replaced them.
        byte[] oldSalt = storage.getKeyValueStorage().getBytes("api_salt", new byte[0]);
        byte[] oldHmacSalt = storage.getKeyValueStorage().getBytes("api_hmac_salt", new byte[0]);
        byte[] oldKey = keys.loadKey(SecretKeyStore.KeyType.ENCRIPTION);
        byte[] oldHmacKey = keys.loadKey(SecretKeyStore.KeyType.HMAC);
        // The new salts are stored before generateKeys runs, and the callback then reads the keys
        // it leaves in the key store.
        storeSalts(Base64.decode(salt, Base64.NO_WRAP), Base64.decode(hmacSalt, Base64.NO_WRAP));
        syncServiceHelper.generateKeys(() -> {
            newKey = keys.loadKey(SecretKeyStore.KeyType.ENCRIPTION);
            newHmacKey = keys.loadKey(SecretKeyStore.KeyType.HMAC);
            // reencryptSyncedRows runs while the new salts and keys are the stored ones.
            List<Object> objects = new BulkApiAdapter(App.getInstance().getDatabaseHelper().getWritableDatabase(),
                    new EncryptedFieldProcessor(new SyncCrypto())).reencryptSyncedRows();
            // Putting the old salts and keys back keeps the account on its current ones while the
            // request is pending; the new ones are written again only on a 200 reply.
            storeSalts(oldSalt, oldHmacSalt);
            storeKeys(oldKey, oldHmacKey);
            request = new ChangePasswordModel(CryptoUtils.encryptPassword(newField.getText().toString()),
                    CryptoUtils.encryptPassword(currentField.getText().toString()), objects, salt, hmacSalt);
            syncServiceHelper.changePassword(request);
        }, null, storage.getUsername(), newField.getText().toString());
    }

    private static void storeSalts(byte[] salt, byte[] hmacSalt) {
        KeyValueStorage secrets = TermiusStorage.getInstance().getKeyValueStorage();
        secrets.putBytes("api_salt", salt);
        secrets.putBytes("api_hmac_salt", hmacSalt);
    }

    private static void storeKeys(byte[] key, byte[] hmacKey) {
        SecretKeyStore keys = TermiusStorage.getInstance().getKeyStore();
        // If either key is empty, both entries are deleted instead of saved, so the store keeps
        // both keys or neither.
        if (key.length == 0 || hmacKey.length == 0) {
            keys.deleteKey(SecretKeyStore.KeyType.ENCRIPTION);
            keys.deleteKey(SecretKeyStore.KeyType.HMAC);
        } else {
            keys.saveKey(SecretKeyStore.KeyType.ENCRIPTION, new SecretKeySpec(key, "AES"));
            keys.saveKey(SecretKeyStore.KeyType.HMAC, new SecretKeySpec(hmacKey, "AES"));
        }
    }

    @Override
    public void onServiceCallback(int status, Bundle bundle) {
        // Callbacks for other actions reach this listener too, so any reply not tagged
        // action_change_password is ignored.
        if (!"action_change_password".equals(bundle.getString("bundle_action"))) {
            return;
        }
        if (status == 200) {
            twoFactor.dismiss();
            // Only now are the new salts and keys written, matching the request the server
            // accepted.
            storeSalts(Base64.decode(salt, Base64.NO_WRAP), Base64.decode(hmacSalt, Base64.NO_WRAP));
            storeKeys(newKey, newHmacKey);
            Toast.makeText(this, R.string.change_password_done, Toast.LENGTH_LONG).show();
            finish();
        } else if (status == 487) {
            // The same request object is resent with the code added, so the re-encrypted rows and
            // the salts are not built again.
            twoFactor.showCodeDialog(code -> {
                twoFactor.setInProgress(true);
                request.setAuthyToken(code);
                syncServiceHelper.changePassword(request);
            });
        } else {
            twoFactor.dismiss();
            String detail = bundle.getString("bundle_result_message");
            // A failed reply shows its result message on the current-password field, or the
            // connection error when the message is empty.
            currentField.setError(TextUtils.isEmpty(detail) ? getString(R.string.connection_error) : detail);
        }
    }

    private static String newSalt() {
        // 8 random bytes become a 12-character Base64 string with one padding character; the
        // string is decoded back to bytes when stored.
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
