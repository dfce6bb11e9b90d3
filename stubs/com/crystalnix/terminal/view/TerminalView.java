// A replacement for the terminal library, which is not available; written from its callers.
// Not a renderer: a plain text view showing the session's lines, in its colour scheme.
package com.crystalnix.terminal.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;

import core.terminal.engine.colors.ColorScheme;
import lib.terminal.core.session.TerminalSession;

/** Shows a session's text; keys and text typed into it are written to the session. */
public class TerminalView extends TextView {

    /** Turns typed text into the bytes sent, e.g. for modifier keys held elsewhere. */
    public interface InputTransformer {
        byte[] transform(String text);
    }

    private TerminalSession session;
    private InputTransformer inputTransformer;

    public TerminalView(Context context) {
        super(context);
        setTypeface(Typeface.MONOSPACE);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** Shows the session in its connection's font size, else the settings' one. */
    public void setSession(TerminalSession session) {
        this.session = session;
        Connection connection = session.getConnection();
        ConnectionProperties properties = connection.getSshProperties() != null
                ? connection.getSshProperties() : connection.getTelnetProperties();
        Integer fontSize = properties != null ? properties.getFontSize() : null;
        setTextSize(fontSize != null ? fontSize
                : Integer.parseInt(TermiusStorage.getInstance().getPreferences().getString("fontSize", "8")));
        refresh();
    }

    /** Backspace sends Ctrl+H when the host says so, else DEL. */
    private void sendBackspace() {
        session.write(new byte[]{Boolean.TRUE.equals(session.getConnection().getBackspaceType()) ? (byte) 0x08 : 0x7f});
    }

    public void setInputTransformer(InputTransformer inputTransformer) {
        this.inputTransformer = inputTransformer;
    }

    private void send(String text) {
        if (inputTransformer != null) {
            session.write(inputTransformer.transform(text));
        } else {
            session.write(text);
        }
    }

    public TerminalSession getSession() {
        return session;
    }

    /** Shows the session's current text in its current colours. */
    public void refresh() {
        ColorScheme scheme = session.getTerminal().getColorScheme();
        setTextColor(scheme.getForeground());
        setBackgroundColor(scheme.getBackground());
        setText(session.getEmulator().getText());
    }

    @Override
    public void postInvalidate() {
        post(this::refresh);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_NULL;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                send(text.toString().replace('\n', '\r'));
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int i = 0; i < beforeLength; i++) {
                    sendBackspace();
                }
                return true;
            }
        };
    }

    /** Enter, Backspace and printable keys (with Ctrl: the control character). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (session == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            session.write("\r");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            sendBackspace();
            return true;
        }
        int c = event.getUnicodeChar(event.getMetaState() & ~KeyEvent.META_CTRL_MASK);
        if (c > 0) {
            if (event.isCtrlPressed()) {
                c = Character.toUpperCase(c) & 0x1f;
            }
            send(new String(Character.toChars(c)));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
