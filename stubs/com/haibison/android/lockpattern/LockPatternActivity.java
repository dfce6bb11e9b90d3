// A replacement for the lock-pattern library's LockPatternActivity, which is not served; written
// from the app's calls (settings.preferences.SecurityPreferences, editor.BaseHostEditFragment,
// identity.ui.PassLockToggleListener, keymanager.PasswordToggleListener): create a pattern and
// return it, or compare an entered pattern with the stored one and answer RESULT_OK on a match.
// The pattern is entered by tapping the dots of a 3x3 grid in order.
package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibison.android.lockpattern.utils.AlpSettings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * ACTION_CREATE_PATTERN asks for a new pattern twice and returns it (as a digest) in
 * EXTRA_PATTERN; with auto-save on (AlpSettings.Security) the library keeps it too.
 * ACTION_COMPARE_PATTERN compares the drawn pattern with EXTRA_PATTERN of the intent, or else with
 * the saved one; only a match gives RESULT_OK. With nothing to compare with it answers
 * RESULT_CANCELED, as does leaving the screen.
 */
public class LockPatternActivity extends Activity {

    public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".PATTERN";

    private static final int MIN_DOTS = 4;

    private final StringBuilder drawn = new StringBuilder();
    private final Button[] dots = new Button[9];
    private TextView message;
    private Button doneButton;
    private boolean creating;
    private char[] firstPattern;
    private char[] expected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        creating = ACTION_CREATE_PATTERN.equals(getIntent().getAction());
        if (!creating) {
            expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
            if (expected == null) {
                expected = AlpSettings.Security.getPattern(this);
            }
            if (expected == null) {
                finish();
                return;
            }
        }
        buildViews();
        showStep(creating ? "Draw an unlock pattern (at least 4 dots)" : "Draw your unlock pattern");
    }

    private void buildViews() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setPadding(24, 24, 24, 24);
        root.addView(message);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 0; i < dots.length; i++) {
            Button dot = new Button(this);
            dot.setContentDescription("dot " + (i + 1));
            dot.setOnClickListener(new DotClickListener(i + 1));
            dots[i] = dot;
            grid.addView(dot);
        }
        root.addView(grid);
        LinearLayout buttons = new LinearLayout(this);
        Button clearButton = new Button(this);
        clearButton.setText("Clear");
        clearButton.setOnClickListener(v -> clearDots());
        buttons.addView(clearButton);
        doneButton = new Button(this);
        doneButton.setOnClickListener(v -> onDone());
        buttons.addView(doneButton);
        root.addView(buttons);
        setContentView(root);
    }

    private void showStep(String text) {
        message.setText(text);
        doneButton.setText(creating && firstPattern == null ? "Continue" : "Confirm");
        clearDots();
    }

    private void clearDots() {
        drawn.setLength(0);
        for (Button dot : dots) {
            dot.setText("\u25CB");
        }
        doneButton.setEnabled(false);
    }

    private void onDone() {
        char[] pattern = digest(drawn.toString());
        if (!creating) {
            if (Arrays.equals(pattern, expected)) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
                finish();
            } else {
                showStep("Wrong pattern, try again");
            }
        } else if (firstPattern == null) {
            firstPattern = pattern;
            showStep("Draw the pattern again to confirm");
        } else if (Arrays.equals(pattern, firstPattern)) {
            if (AlpSettings.Security.isAutoSavePattern(this)) {
                AlpSettings.Security.setPattern(this, pattern);
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
            finish();
        } else {
            firstPattern = null;
            showStep("The patterns did not match, draw a new one");
        }
    }

    /** The pattern travels and is kept only as the SHA-256 hex digest of its dot numbers. */
    private static char[] digest(String dotNumbers) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(dotNumbers.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().toCharArray();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a dot to the pattern once; the dot then shows its place in the order. */
    private class DotClickListener implements View.OnClickListener {
        private final int number;

        DotClickListener(int number) {
            this.number = number;
        }

        @Override
        public void onClick(View v) {
            char digit = (char) ('0' + number);
            if (drawn.indexOf(String.valueOf(digit)) >= 0) {
                return;
            }
            drawn.append(digit);
            ((Button) v).setText(String.valueOf(drawn.length()));
            doneButton.setEnabled(drawn.length() >= (creating ? MIN_DOTS : 1));
        }
    }
}
