package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ui.settings.terminal.HostnamePickerFragment;
import com.server.auditor.ssh.client.settings.terminal.ItemPickerFragment;
import com.server.auditor.ssh.client.ui.suggestions.bonjour.items.HostItem;
import com.server.auditor.ssh.client.utils.ConnectionUri;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

/**
 * Hostname field with an optional local host picker, which is hidden unless pro mode is active.
 */
public class HostnameEditorLayout extends LinearLayout {

    private OnUriParsedListener uriParsedListener = null;
    private FragmentManager fragmentManager;
    private View rootView;
    private View searchLocalHostsButton;
    private MaterialEditText hostEditText;
    private TextFieldValidator chainStateValidator;
    OnChainStateChangedListener chainStateListener;

    public HostnameEditorLayout(Context context) {
        super(context);
        init();
    }

    public HostnameEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HostnameEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Needs setFragmentManager to have been called, since the transaction is taken from
     * fragmentManager.
     */
    private void openLocalHostsSearch(View v) {
        ItemPickerFragment f = new HostnamePickerFragment();
        f.setSelectionListener(new HostnameSelectionCallback(this));
        FragmentTransaction transaction = fragmentManager.a();
        transaction.b(R.id.content_frame, f);
        transaction.addToBackStack(null);
        transaction.a();
    }

    /**
     * The listener is optional. Without one, the picked host is dropped.
     */
    private void onConnectionParsed(HostItem host) {
        Connection hc = host.getConnection();
        if(uriParsedListener != null) {
            uriParsedListener.onUriParsed(hc);
        }

    }

    static boolean isNotEmpty(String hostname) {
        return !TextUtils.isEmpty(hostname);
    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.hostname_editor_item_layout, this);
        hostEditText = rootView.findViewById(R.id.host_edit_text);
        searchLocalHostsButton = rootView.findViewById(R.id.search_local_hosts_image_button);
        searchLocalHostsButton.setOnClickListener(new HostnameClickListener(HostnameEditorLayout.this));

        // Hidden only, not unbound, so the click listener stays attached.
        if (!AppStorage.getInstance().isProModeActive()) {
            searchLocalHostsButton.setVisibility(GONE);
        }

        chainStateValidator = new TextFieldValidator(hostEditText);
        hostEditText.addTextChangedListener(new HostnameTextWatcher(this));
    }

    /**
     * True only for non-empty text that ConnectionUri.isValidHost accepts.
     */
    final boolean isValidHostname() {
        String host = hostEditText.getText().toString();
        return (!TextUtils.isEmpty(host) && ConnectionUri.isValidHost(host));
    }

    public void addTextChangedListener(TextWatcher watcher) {
        hostEditText.addTextChangedListener(watcher);
    }

    /**
     * && short-circuits: the format check runs only after the required-field check passes, so at
     * most one error is raised.
     */
    public boolean validate() {
       return chainStateValidator.validateResource(R.string.required_field, HostnameValidator.INSTANCE) &&
               chainStateValidator.validateResource(R.string.error_incorrect_format, StringValidator.instance);
    }

    /**
     * Returns the text trimmed, or "" when the field holds no text. It throws if called before
     * init has set the field.
     */
    public String getHostname() {
        if (hostEditText == null) {
            throw new IllegalStateException("Hostname edit view is not instantiated yet!");
        } else {
            if (hostEditText.getText() != null) {
                return hostEditText.getText().toString().trim();
            } else {
                return "";
            }
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setHostname(String hostname) {
        if (hostEditText == null) {
            throw new IllegalStateException("Hostname edit view is not instantiated yet!");
        } else {
            hostEditText.setText(hostname);
        }
    }

    public void setOnChainStateChangedListener(OnChainStateChangedListener listener) {
        this.chainStateListener = listener;
    }

    public void setOnUriParsed(OnUriParsedListener callback) {
        this.uriParsedListener = callback;
    }

    public interface OnChainStateChangedListener {
        void onChainStateChanged(boolean chainUsageState, String hostname);
    }

    public interface OnUriParsedListener {
        void onUriParsed(Connection connection);
    }

}
