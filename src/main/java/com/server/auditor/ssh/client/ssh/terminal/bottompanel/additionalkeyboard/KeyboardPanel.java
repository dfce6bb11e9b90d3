package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.crystalnix.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.shortcuts.DefaultShortcuts;
import com.server.auditor.ssh.client.widget.KeysLayout;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import lib.terminal.core.session.TerminalSession;

/**
 * The extra keys rows under the terminal, one row of four keys for each stored shortcut in its
 * order (the defaults when none are stored): Esc, Tab, arrows, function keys and the Ctrl and Alt
 * modifiers, which also apply to the next text typed into the terminal. Three rows show at a time;
 * more scroll.
 */
public class KeyboardPanel implements TerminalView.InputTransformer {

    private static final long REPEAT_TIMEOUT_MS = 400;
    private static final int VISIBLE_ROWS = 3;

    final Context context;
    private final ScrollView keysScroll;
    private final ViewGroup rowsContainer;
    private final String themeName;
    private final VibratingKeyHandler keyHandler;
    private KeysLayout[] rows = new KeysLayout[0];
    private final Supplier<TerminalSession> currentSession;
    private KeyTextView.KeyState ctrl = KeyTextView.KeyState.Initial;
    private KeyTextView.KeyState alt = KeyTextView.KeyState.Initial;

    public KeyboardPanel(Context context, ScrollView keysScroll, String themeName, boolean vibrate,
                         Supplier<TerminalSession> currentSession) {
        this.context = context;
        this.keysScroll = keysScroll;
        this.rowsContainer = keysScroll.findViewById(R.id.keys_rows);
        this.themeName = themeName;
        this.currentSession = currentSession;
        keyHandler = new VibratingKeyHandler(this, REPEAT_TIMEOUT_MS, vibrate);
        reloadShortcuts();
    }

    /**
     * Builds the rows again from the shortcuts table, storing the defaults first when it is empty.
     * The modifiers keep their state.
     */
    public void reloadShortcuts() {
        DefaultShortcuts.restore(true);
        List<ShortcutsTrainDBModel> shortcuts = App.getInstance().getShortcutsTrainDBAdapter().getItemList(null);
        rowsContainer.removeAllViews();
        rows = new KeysLayout[shortcuts.size()];
        for (int i = 0; i < rows.length; i++) {
            KeysLayout row = new KeysLayout(context);
            row.setButtonsStyle(themeName);
            row.setOnAdditionalKeysClickListener(keyHandler);
            row.setKeys(shortcuts.get(i).getShortcuts(), new int[]{i * 4, i * 4 + 1, i * 4 + 2, i * 4 + 3});
            for (String key : new String[]{KeyDefinitions.CTRL, KeyDefinitions.ALT}) {
                for (View keyView : keyViews(row, key)) {
                    keyView.setOnClickListener(new KeyboardClickListener(this, false));
                }
            }
            row.setButtonState(KeyDefinitions.CTRL, ctrl);
            row.setButtonState(KeyDefinitions.ALT, alt);
            rowsContainer.addView(row);
            rows[i] = row;
        }
        ViewGroup.LayoutParams params = keysScroll.getLayoutParams();
        params.height = rows.length > VISIBLE_ROWS
                ? VISIBLE_ROWS * context.getResources().getDimensionPixelSize(R.dimen.additional_key_height)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        keysScroll.setLayoutParams(params);
    }

    private static View[] keyViews(KeysLayout row, String key) {
        View[] views = new View[0];
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child.getTag() instanceof KeyTag && ((KeyTag) child.getTag()).text.equals(key)) {
                views = Arrays.copyOf(views, views.length + 1);
                views[views.length - 1] = child;
            }
        }
        return views;
    }

    /** A modifier tap: off, then on for the next key, then held on (hold starts there), then off. */
    void onKeyClick(boolean hold, View v) {
        String key = ((KeyTag) v.getTag()).text;
        KeyTextView.KeyState state = KeyDefinitions.CTRL.equals(key) ? ctrl : alt;
        KeyTextView.KeyState next;
        switch (state) {
            case Initial:
                next = hold ? KeyTextView.KeyState.Hold : KeyTextView.KeyState.Active;
                break;
            case Active:
                next = KeyTextView.KeyState.Hold;
                break;
            default:
                next = KeyTextView.KeyState.Initial;
        }
        setModifier(key, next);
    }

    private void setModifier(String key, KeyTextView.KeyState state) {
        if (KeyDefinitions.CTRL.equals(key)) {
            ctrl = state;
        } else {
            alt = state;
        }
        for (KeysLayout row : rows) {
            row.setButtonState(key, state);
        }
    }

    /** Sends the key's bytes to the current session; pro keys need pro mode. */
    void onKeyPressed(View v, KeyTag keyTag) {
        if (!TermiusStorage.getInstance().isProModeActive()
                && Arrays.asList(KeyDefinitions.PRO_KEYS).contains(keyTag.text)) {
            return;
        }
        byte[] bytes = KeyDefinitions.bytesOf(keyTag.text);
        TerminalSession session = currentSession.get();
        if (bytes != null && session != null) {
            session.write(withModifiers(bytes));
        }
    }

    /** Text typed into the terminal: Ctrl turns a character into its control code, Alt prefixes Esc. */
    @Override
    public byte[] transform(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (ctrl != KeyTextView.KeyState.Initial && text.length() == 1) {
            bytes = new byte[]{(byte) (Character.toUpperCase(text.charAt(0)) & 0x1f)};
        }
        return withModifiers(bytes);
    }

    private byte[] withModifiers(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (alt != KeyTextView.KeyState.Initial) {
            out.write(0x1b);
        }
        out.write(bytes, 0, bytes.length);
        if (ctrl == KeyTextView.KeyState.Active) {
            setModifier(KeyDefinitions.CTRL, KeyTextView.KeyState.Initial);
        }
        if (alt == KeyTextView.KeyState.Active) {
            setModifier(KeyDefinitions.ALT, KeyTextView.KeyState.Initial);
        }
        return out.toByteArray();
    }
}
