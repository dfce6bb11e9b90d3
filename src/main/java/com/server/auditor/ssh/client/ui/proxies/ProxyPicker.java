/*
 * Edits a proxy kept in the fragment arguments and returns a new Proxy object instead of changing
 * the one passed in. newInstance stores the proxy, onCreate reads it back, onCreateView fills the
 * fields from it, and setupListeners keeps the port hint in step with the type spinner. saveEditor
 * checks the host and port, reuses or replaces the identity, tells the listener and pops the back
 * stack.
 */
package com.server.auditor.ssh.client.ui.proxies;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.editor.SaveEditorFragment;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;

import java.util.Arrays;

/**
 * Editor for the proxy an SSH host connects through: its type, host, port and, optionally, a user
 * name and password. Saving hands the new Proxy to the selection listener and closes the editor.
 */
public class ProxyPicker extends SaveEditorFragment implements ConnectionListener {

    public interface SelectionListener {
        void onProxySelected(Proxy proxy);
    }

    private static final String PROXY_KEY = "proxy";
    /**
     * TYPES and DEFAULT_PORTS are parallel arrays, and the spinner adapter is built from TYPES, so
     * one spinner position indexes both: 0 is http with 8080, 1 is socks4 with 1080 and 2 is
     * socks5 with 1080.
     */
    private static final String[] TYPES = {"http", "socks4", "socks5"};
    private static final int[] DEFAULT_PORTS = {8080, 1080, 1080};

    private Proxy proxy;
    private SelectionListener selectionListener;
    private Spinner typeSpinner;
    private EditText hostEditText;
    private EditText portEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;

    /** The proxy to edit travels under "proxy"; null starts an empty editor. */
    public static ProxyPicker newInstance(Proxy proxy) {
        ProxyPicker picker = new ProxyPicker();
        Bundle args = new Bundle();
        args.putSerializable(PROXY_KEY, proxy);
        picker.setArguments(args);
        return picker;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getTitleResId() {
        return R.string.proxy_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or a null stored under the key, proxy stays null and the fields stay
        // empty.
        if (getArguments() != null) {
            proxy = (Proxy) getArguments().getSerializable(PROXY_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.proxy_picker_fragment, container, false);
        typeSpinner = view.findViewById(R.id.proxy_type_spinner);
        hostEditText = view.findViewById(R.id.proxy_host_edit_text);
        portEditText = view.findViewById(R.id.proxy_port_edit_text);
        usernameEditText = view.findViewById(R.id.proxy_username_edit_text);
        passwordEditText = view.findViewById(R.id.proxy_password_edit_text);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, TYPES);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        if (proxy != null) {
            // An unknown type gives indexOf -1, which Math.max turns into 0, so the spinner falls
            // back to http; "socks5" selects 2.
            int typeIndex = Arrays.asList(TYPES).indexOf(proxy.getType());
            typeSpinner.setSelection(Math.max(typeIndex, 0));
            hostEditText.setText(proxy.getHost());
            // A null port leaves the field empty, so a later save uses the type's default port.
            if (proxy.getPort() != null) {
                portEditText.setText(String.valueOf(proxy.getPort()));
            }
            Identity identity = proxy.getIdentity();
            if (identity != null) {
                usernameEditText.setText(identity.getUsername());
                passwordEditText.setText(identity.getPassword());
            }
        }
        return wrapInScroll(view);
    }

    /** The port field's hint shows the default port of the chosen type. */
    @Override
    public void setupListeners() {
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                portEditText.setHint(String.valueOf(DEFAULT_PORTS[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean isInputEmpty() {
        // Returns true before the view is created, and also for a host of only spaces, because the
        // text is trimmed.
        return hostEditText == null || TextUtils.isEmpty(hostEditText.getText().toString().trim());
    }

    /**
     * The host is required and the port, when given, must be 1-65535; an empty port takes the
     * type's default. The identity is kept as it came when user name and password are unchanged,
     * so a saved identity is not copied; empty fields mean no identity.
     */
    @Override
    protected void saveEditor() {
        String host = hostEditText.getText().toString().trim();
        if (host.isEmpty()) {
            hostEditText.setError(getString(R.string.proxy_host_required));
            return;
        }
        int typeIndex = typeSpinner.getSelectedItemPosition();
        String portText = portEditText.getText().toString().trim();
        // The default port is taken first and kept when the port field is empty; for socks4, an
        // empty field saves port 1080.
        int port = DEFAULT_PORTS[typeIndex];
        if (!portText.isEmpty()) {
            port = parsePort(portText);
            // parsePort gives -1 for any invalid text, so this one check catches every bad port:
            // "22" passes, while "0", "70000" and "abc" fail.
            if (port < 1) {
                portEditText.setError(getString(R.string.proxy_port_invalid));
                return;
            }
        }
        // Unlike the host, the user name and password are not trimmed, so an added space makes
        // them differ from the stored identity.
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        Identity identity = proxy != null ? proxy.getIdentity() : null;
        if (username.isEmpty() && password.isEmpty()) {
            identity = null;
        } else if (identity == null || !TextUtils.equals(username, identity.getUsername())
                || !TextUtils.equals(password, identity.getPassword())) {
            // Suppose the loaded proxy's identity has user "root" and some password. Changing only
            // the password builds a new Identity here. Leaving both fields as loaded passes the
            // original object on.
            identity = new Identity(username, password, null, false);
        }
        // Without a listener the proxy is dropped, but the editor still closes.
        if (selectionListener != null) {
            selectionListener.onProxySelected(new Proxy(TYPES[typeIndex], host, port, identity));
        }
        getFragmentManager().popBackStack();
    }

    /** The port number, or -1 when the text is not a port. */
    private static int parsePort(String text) {
        try {
            int port = Integer.parseInt(text);
            // Integer.parseInt accepts a sign, so "-5" parses and is rejected here. A number too
            // large for an int throws and is caught below.
            return port >= 1 && port <= 65535 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
