package com.server.auditor.ssh.client.pincode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.PasswordChecker;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app-lock PIN screen. Action "pin_screen_action_confirm" asks for the stored PIN and answers
 * RESULT_OK only when it matches; a wrong PIN is refused and asked for again. Action
 * "pin_screen_action_set_code" asks for a new PIN twice and stores it, then answers RESULT_OK.
 * Action "pin_screen_action_change_code" asks for the stored PIN first, then for the new one twice.
 * Leaving the screen answers RESULT_CANCELED. The PIN is kept only as its SHA-256 digest, under
 * "pin_screen_intent_code" in TermiusStorage's key-value storage.
 */
public class PinScreenActivity extends AppCompatActivity {

    public static final String ACTION_CONFIRM = "pin_screen_action_confirm";
    public static final String ACTION_SET_CODE = "pin_screen_action_set_code";
    public static final String ACTION_CHANGE_CODE = "pin_screen_action_change_code";
    public static final String PIN_CODE_KEY = "pin_screen_intent_code";

    private static final int MIN_PIN_LENGTH = 4;
    private static final int REQUEST_PATTERN = 1;

    private TextView messageView;
    private EditText pinEditText;
    private byte[] newPinDigest;
    /** Changing the PIN: the stored one has been given, the new one is asked for. */
    private boolean oldPinConfirmed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        boolean confirming = !ACTION_SET_CODE.equals(getIntent().getAction());
        if (confirming && getStorage().getBytes(PIN_CODE_KEY, new byte[0]).length == 0) {
            // No PIN is stored. When the lock in force is the pattern, confirming means drawing
            // it; with no lock at all there is nothing to confirm with, and a PIN that is not
            // stored cannot be changed, so the answer is no.
            if (savedInstanceState == null && PasswordChecker.isPatternEnabled(this)
                    && !ACTION_CHANGE_CODE.equals(getIntent().getAction())) {
                Intent patternIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
                patternIntent.putExtra("theme_id", TermiusStorage.getInstance().getThemeId());
                startActivityForResult(patternIntent, REQUEST_PATTERN);
            } else if (savedInstanceState == null) {
                finish();
            }
            return;
        }
        setContentView(R.layout.pin_screen_activity);
        messageView = findViewById(R.id.pin_screen_message);
        pinEditText = findViewById(R.id.pin_code_edit_text);
        Button okButton = findViewById(R.id.pin_screen_ok_button);
        messageView.setText(confirming ? R.string.pin_screen_enter_pin : R.string.pin_screen_enter_new_pin);
        okButton.setOnClickListener(new PinEnteredListener());
        pinEditText.setOnEditorActionListener(new PinEnteredListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PATTERN) {
            setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }

    private void onPinEntered() {
        String pin = pinEditText.getText().toString();
        pinEditText.setText("");
        if (!ACTION_SET_CODE.equals(getIntent().getAction()) && !oldPinConfirmed) {
            byte[] stored = getStorage().getBytes(PIN_CODE_KEY, new byte[0]);
            if (MessageDigest.isEqual(digest(pin), stored) && ACTION_CHANGE_CODE.equals(getIntent().getAction())) {
                oldPinConfirmed = true;
                messageView.setText(R.string.pin_screen_enter_new_pin);
            } else if (MessageDigest.isEqual(digest(pin), stored)) {
                setResult(RESULT_OK);
                finish();
            } else {
                messageView.setText(R.string.pin_screen_wrong_pin);
            }
        } else if (newPinDigest == null) {
            if (pin.length() < MIN_PIN_LENGTH) {
                messageView.setText(R.string.pin_screen_pin_too_short);
                return;
            }
            newPinDigest = digest(pin);
            messageView.setText(R.string.pin_screen_repeat_pin);
        } else if (MessageDigest.isEqual(digest(pin), newPinDigest)) {
            getStorage().putBytes(PIN_CODE_KEY, newPinDigest);
            setResult(RESULT_OK);
            finish();
        } else {
            newPinDigest = null;
            messageView.setText(R.string.pin_screen_pins_differ);
        }
    }

    private static KeyValueStorage getStorage() {
        return TermiusStorage.getInstance().getKeyValueStorage();
    }

    private static byte[] digest(String pin) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The OK button and the keyboard's done key both submit the PIN. */
    private class PinEnteredListener implements View.OnClickListener, TextView.OnEditorActionListener {
        @Override
        public void onClick(View v) {
            onPinEntered();
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onPinEntered();
                return true;
            }
            return false;
        }
    }
}
