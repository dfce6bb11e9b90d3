/*
 * Each page finds its session by the id stored in its arguments, so a page the pager recreates
 * still reaches the same session. onCreateView builds a TerminalView, binds it to the session,
 * applies the host screen's KeyboardPanel to typed input and registers the page as session
 * listener. onDestroyView removes that listener. The listener callbacks refresh the terminal and
 * switch the status line between hidden, connecting, disconnected and error text.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;

import lib.terminal.core.session.TerminalSession;

/**
 * One tab of the terminal screen: a session's text and, while it is not connected, its state or
 * the error that ended it.
 */
public class TerminalPage extends Fragment implements TerminalSession.Listener {

    private static final String ARG_SESSION_ID = "session_id";

    private TerminalView terminalView;
    private TextView statusView;

    public static TerminalPage newInstance(int sessionId) {
        Bundle args = new Bundle();
        args.putInt(ARG_SESSION_ID, sessionId);
        TerminalPage page = new TerminalPage();
        page.setArguments(args);
        return page;
    }

    public int getSessionId() {
        // Throws if the page was built without newInstance, since then there are no arguments.
        return requireArguments().getInt(ARG_SESSION_ID);
    }

    /** The session's connection; null once the session is closed. */
    public Connection getConnection() {
        return SessionManager.getInstance().getActiveConnection(getSessionId());
    }

    public TerminalView getTerminalView() {
        return terminalView;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.terminal_page, container, false);
        statusView = root.findViewById(R.id.terminal_status);
        // The session may already be gone (null). The view is then left without a session and no
        // listener is added.
        TerminalSession session = SessionManager.getInstance().getTerminalSession(getSessionId());
        terminalView = new TerminalView(root.getContext());
        ((FrameLayout) root.findViewById(R.id.terminal_view_container)).addView(terminalView);
        // Only a TerminalActivity host has a KeyboardPanel to turn Ctrl and Alt into bytes.
        if (getActivity() instanceof TerminalActivity) {
            terminalView.setInputTransformer(((TerminalActivity) getActivity()).getKeyboardPanel());
        }
        if (session != null) {
            terminalView.setSession(session);
            session.addListener(this);
            showState(session);
        }
        return root;
    }

    /** The shell a duplicate of this local tab asked for (request 10) is ready: the duplicate starts. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getConnection is null once the session has closed, and then no duplicate starts.
        if (requestCode == 10 && getConnection() != null) {
            TerminalConnectionManager.startTerminalSession(requireActivity(), getConnection().cloneConnection());
        }
    }

    @Override
    public void onDestroyView() {
        // The session is read from the view, so the listener comes off the same session it was
        // added to, even after SessionManager has dropped it.
        TerminalSession session = terminalView.getSession();
        if (session != null) {
            session.removeListener(this);
        }
        super.onDestroyView();
    }

    private void showState(TerminalSession session) {
        // A session with an error shows the error text, and one still connecting shows the
        // connecting text.
        if (session.isConnected()) {
            statusView.setVisibility(View.GONE);
            return;
        }
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(session.getError() != null
                ? getString(R.string.terminal_connection_error, session.getError())
                : getString(R.string.terminal_connecting));
    }

    @Override
    public void onConnected(TerminalSession session) {
        showState(session);
        // Focus moves to the terminal so typing goes there once the session is up.
        terminalView.requestFocus();
    }

    @Override
    public void onOutput(TerminalSession session) {
        // Each output event redraws the terminal from the session's buffer.
        terminalView.refresh();
    }

    @Override
    public void onDisconnected(TerminalSession session, String error) {
        // Uses the error passed in rather than session.getError(); null means a plain disconnect.
        terminalView.refresh();
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(error != null ? getString(R.string.terminal_connection_error, error)
                : getString(R.string.terminal_disconnected));
    }
}
