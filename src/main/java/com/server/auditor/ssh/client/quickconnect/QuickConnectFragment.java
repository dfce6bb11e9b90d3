/*
 * Lets the user type a host as a URI or as a telnet-style command and start an SSH, Mosh or Telnet
 * session from it. Each edit reaches parseConnectionUri through InputTextWatcher, and the result
 * is kept in pendingUri. The enter key and the connect button pass it through buildConnection to
 * startSession, while a chosen suggestion either fills the field or starts its own connection. The
 * package-private fields pendingUri, listener, textEdited and suggestions are the state shared
 * with the helper listener classes. The fragment stays on the event bus from onCreate to onDestroy
 * and hands session-created events to its listener on the UI thread.
 */
package com.server.auditor.ssh.client.quickconnect;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.events.session.SessionCreatedEvent;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.suggestions.SuggestionsFragment;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.ui.layout.FragmentWithBg;
import com.server.auditor.ssh.client.ui.layout.LayoutUtil;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ConnectionUri;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.ViewUtils;

import java.net.URI;

import org.greenrobot.eventbus.Subscribe;

/**
 * As a side panel, it starts and stops the suggestions fragment when the panel is shown or hidden.
 */
public class QuickConnectFragment extends FragmentWithBg implements SidePanel {

    /**
     * The host receives the created session's connection, and any session option picked for a
     * connection started here.
     */
    public interface QuickConnectListener {
        void onSessionStarted(Connection connection);
        void onConnectionAction(int actionId, Connection connection);
    }

    /**
     * Recognised as a leading "<scheme> " with a space or as "<scheme>://".
     */
    private static final String[] SCHEMES = {
            "ssh", "mosh", "telnet"
    };

    /**
     * Created with the fragment and put into the layout by initSuggestions. Text edits and panel
     * callbacks drive it.
     */
    final SuggestionsFragment suggestions = new SuggestionsFragment();
    /**
     * Last successful parse of the field text, or null when parsing failed. The enter key and the
     * connect button act only while it is set.
     */
    URI pendingUri;
    QuickConnectListener listener;
    /**
     * Set by InputTextWatcher on the first edit so that suggestions are made visible only once.
     */
    boolean textEdited = false;
    /**
     * Assigned in setupEditText during onCreateView. startSession, onResume and the suggestion
     * listener rely on it being set.
     */
    protected EditText quickConnectEditText;

    private void initSuggestions() {
        suggestions.setCustomSuggestions(useCustomSuggestions());
        suggestions.setListener(new QuickConnectSuggestionListener(this));
        // replace removes any fragment already in suggestion_container before adding this one.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.suggestion_container, suggestions);
        transaction.commit();
    }

    /**
     * Does nothing unless the view exists and is visible; the window token comes from the view.
     */
    private void hideKeyboard() {
        if (getView() != null && isVisible()) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private EditText setupEditText(LinearLayout layout, View view) {
        quickConnectEditText = (EditText) layout.findViewById(R.id.quick_connect_edit_text);
        quickConnectEditText.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        CompletionInfo[] suggestions = {
                new CompletionInfo(1, 0, "ssh"),
                new CompletionInfo(2, 0, "telnet"),
                new CompletionInfo(3, 0, "mosh")
        };
        // Offers the three scheme names as input-method completions for the field.
        imm.displayCompletions(quickConnectEditText, suggestions);
        quickConnectEditText.setOnEditorActionListener(new EditorActionListener(this));
        // Here view is the connect button, so it is enabled only while the text parses.
        quickConnectEditText.addTextChangedListener(new InputTextWatcher(this, view));
        return quickConnectEditText;
    }

    // Keeps a leading "<scheme>://", turns a leading "<scheme> " into "<scheme>://", otherwise
    // prefixes the default scheme.
    private String addSchemeIfMissing(String url, String defaultScheme) {
        for (String scheme : SCHEMES) {
            if (url.startsWith(scheme + "://")) {
                return url;
            }
            if (url.startsWith(appendSpace(scheme))) {
                return url.replaceFirst("\\s+", "://");
            }
        }

        return String.format("%s://%s", defaultScheme, url);
    }




    void startSession(Connection connection) {
        // Clearing the field also runs its text watchers, so pendingUri is reparsed from empty
        // text and the connect button is disabled.
        this.hideKeyboard();
        this.quickConnectEditText.setText(null);
        // Session options the user picks come back through ConnectionActionListener to this
        // fragment's listener.
        TerminalConnectionManager.startTerminalSession(getActivity(), connection, new ConnectionActionListener(this,
                connection));
    }

    private int getPortOrDefault(URI uri) {
        int port;
        if (uri.getScheme().equals("ssh") || uri.getScheme().equals("mosh")) {
            port = 22;
        } else {
            port = 23;
        }

        if (uri.getPort() > 0) {
            port = uri.getPort();
        }

        return port;
    }

    ActiveConnection buildConnection(URI uri) {
        int port = getPortOrDefault(uri);
        // The host comes from the URI. User info, when present, is given as the first argument of
        // a new Identity that is shared by every config below.
        ActiveConnection connection = new ActiveConnection(uri.getHost());
        Identity identity = null;
        if (uri.getUserInfo() != null) {
            identity = new Identity(uri.getUserInfo(), null, null, false);
        }
        ConnectionRemoteProperties props = null;
        // A known scheme gets one config. mosh reuses SshProperties with the mosh flag set.
        if (uri.getScheme().equals("ssh")) {
            props = new SshProperties();
        } else if (uri.getScheme().equals("mosh")) {
            props = new SshProperties();
            ((SshProperties) props).setUseMosh(true);
        } else if (uri.getScheme().equals("telnet")) {
            props = new TelnetProperties();
        }
        if (props != null) {
            props.setPort(port);
            props.setIdentity(identity);
            connection.setConfig(
                    ConnectionType.fromScheme(uri.getScheme()),
                    props);

        } else {
            // Unknown scheme: offer both SSH and Telnet on the typed port, else their default ports
            SshProperties sshProperties = new SshProperties();
            sshProperties.setUseMosh(false);
            sshProperties.setPort(uri.getPort() > 0 ? port : 22);
            sshProperties.setIdentity(identity);
            connection.setConfig(ConnectionType.ssh, sshProperties);

            TelnetProperties telnetProperties = new TelnetProperties();
            telnetProperties.setPort(uri.getPort() > 0 ? port : 23);
            telnetProperties.setIdentity(identity);
            connection.setConfig(ConnectionType.telnet, telnetProperties);
        }

        return connection;
    }

    private void setupConnectButton(View v) {
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.quickConnectLinearLayout);
        Button connectButton = (Button) v.findViewById(R.id.buttonConnect);
        connectButton.setOnClickListener(new ConnectClickListener(this));
        // ConnectButtonTextWatcher is added after setupEditText because it needs
        // quickConnectEditText assigned.
        setupEditText(layout, connectButton);
        quickConnectEditText.addTextChangedListener(new ConnectButtonTextWatcher(this, connectButton));
    }

    private URI parseUri(String url) {
        try {
            String fixedString = url.replaceFirst(" -p ?", ":").trim();
            return URI.create(fixedString);
        } catch (Exception e) {
            // Any parse failure yields null instead of an exception.
            return null;
        }
    }

    private String appendSpace(String s) {
        return s + " ";
    }

    /**
     * The "none" placeholder lets a bare host parse. A result that fails any check is retried as a
     * telnet command only when the sanitized text starts with telnet.
     */
    URI parseConnectionUri(String url) {
        String invalidScheme = "none";
        String sanitizedUrl = addSchemeIfMissing(url, invalidScheme);
        URI uri = parseUri(sanitizedUrl);
        if (uri == null ||
                TextUtils.isEmpty(uri.getHost()) ||
                uri.toString().contains(" ") ||
                !ConnectionUri.isValidConnectionUri(uri)) {
            if (sanitizedUrl.startsWith("telnet")) {
                uri = parseShortcutCommand(url);
            }
        }
        // A failed parse, or a telnet command that matched no form, ends here as null.
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }

        return uri;
    }

    // Parses "telnet host [port]" and "telnet -l login host [port]".
    private URI parseShortcutCommand(String command) {
        try {
            // tokens[0] is not checked. A count from 2 to 5 selects the form, and any other count
            // returns null.
            String[] tokens = command.split("\\s+");
            if (tokens.length == 2) {
                String host = tokens[1];
                return ConnectionUri.telnetUri(host, null, 23);
            }
            if (tokens.length == 3) {
                String host = tokens[1];
                String port = tokens[2];
                // A non-numeric port throws and is caught below as null.
                return ConnectionUri.telnetUri(host, null, Integer.parseInt(port));
            }
            // In the -l forms the login comes before the host: telnet, -l, login, host, then an
            // optional port.
            if (tokens.length == 4 && tokens[1].trim().equals("-l")) {
                String host = tokens[3];
                String login = tokens[2];
                String port = "23";
                return ConnectionUri.telnetUri(host, login, Integer.parseInt(port));
            }
            if (tokens.length == 5 && tokens[1].trim().equals("-l")) {
                String host = tokens[3];
                String login = tokens[2];
                String port = tokens[4];
                return ConnectionUri.telnetUri(host, login, Integer.parseInt(port));
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    public void toggleKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Posted from onResume through KeyboardToggleRunnable, so it runs later on the field's
        // message queue.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    /**
     *  Subclasses may override this to change how the suggestions list behaves.
     *
     * @return    value passed to the suggestions fragment as its custom-suggestions flag
     */

    protected boolean useCustomSuggestions() {
        return false;
    }

    @Override
    public int getTitleResId() {
        return R.string.quick_connect_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.quick_connect, container, false);
        initSuggestions();
        setupConnectButton(view);
        // Hidden here and shown again in onDestroyView().
        setBottomBarVisible(false);
        // The returned root is the wrapper built by setWhiteBackground, not the inflated
        // quick_connect layout.
        return setWhiteBackground(view);
    }

    public void setListener(QuickConnectListener listener) {
        this.listener = listener;
    }

    protected View setWhiteBackground(View view) {
        View baseView = View.inflate(getActivity(), R.layout.base_fragment_with_bg, null);

        ViewGroup contentFrame = (ViewGroup) baseView.findViewById(R.id.content_frame);
        contentFrame.addView(view);

        // When the without_bg argument is true, the content only widens to fill its parent.
        // Otherwise the tablet layout and fade-in animation are applied.
        if (getArguments() != null && getArguments().getBoolean("without_bg")) {
            ViewGroup.LayoutParams layoutParams = contentFrame.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentFrame.setLayoutParams(layoutParams);
        } else {
            LayoutUtil.applyTabletLayout(baseView, contentFrame,
                    R.dimen.layout_util_no_top_margin);
            LayoutUtil.setFadeInAnimation(baseView);
        }
        return baseView;
    }

    @Override
    public void onPanelShown() {
        suggestions.onPanelStart();
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Never consumes key presses.
        return false;
    }

    @Override
    public void onPanelHidden() {
        suggestions.onPanelStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so session events reach the fragment for its whole
        // life, including while it has no view.
        EventBus.getInstance().register(this);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The toolbar is looked up in the activity and may be absent. When present, its elements
        // are recolored from the toolbarElementColor theme attribute.
        if (toolbar != null) {
            int color = ThemeUtils.getThemeAttributeValue(getActivity(),
                    R.attr.toolbarElementColor);
            ViewUtils.setToolbarElementsColor(toolbar, color);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the bottom bar hidden in onCreateView.
        setBottomBarVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // quickConnectEditText is already set here, because onCreateView runs before onResume.
        if (shouldRestoreKeyboard()) {
            quickConnectEditText.post(new KeyboardToggleRunnable(this));
        }
    }

    protected void setBottomBarVisible(boolean isVisible) {
        // The visibility flag travels as a FlagHolder event on the bus.
        EventBus.getInstance().post(
                new FlagHolder(isVisible));
    }

    @Subscribe
    public void onSessionCreated(SessionCreatedEvent e) {
        // Bus subscribers may be called on the posting thread, so delivery to the listener is
        // moved to the UI thread through SessionCreatedRunnable.
        getActivity().runOnUiThread(new SessionCreatedRunnable(this, e));
    }

    /**
     * Subclasses can return false to skip the keyboard toggle on resume.
     */
    protected boolean shouldRestoreKeyboard() {
        return true;
    }


}
