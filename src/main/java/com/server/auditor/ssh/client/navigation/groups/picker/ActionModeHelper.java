package com.server.auditor.ssh.client.navigation.groups.picker;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerContract;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerFragment;

/**
 * A host picker a pane opens in place (tagged PICKER_TAG on the activity's back stack): Back
 * closes it before anything else. Attached to a view, it shows the selected host there, and a tap
 * opens the saved hosts in the container; the host picked is selected and told to the listener.
 */
public class ActionModeHelper {

    public static final String PICKER_TAG = "inline_host_picker";

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final HostPickerContract.HostPickedListener listener;
    private ActionModeListener actionModeListener = new ActionModeListener();
    private Host selectedHost;
    private TextView hostView;

    public ActionModeHelper(FragmentActivity activity, FragmentManager fragmentManager, int containerId,
                            BaseListFragment.ViewMode mode, HostPickerContract.HostPickedListener listener) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.listener = listener;
    }

    /** The view the picker is opened from; nothing is drawn on it here. */
    public void setRootView(ViewGroup rootView) {
    }

    /** Shows the selected host (or the prompt to choose one) in the root; a tap opens the picker. */
    public void attachTo(ViewGroup root) {
        hostView = (TextView) LayoutInflater.from(activity).inflate(R.layout.host_picker_view, root, false);
        hostView.setOnClickListener(view -> openPicker());
        root.addView(hostView);
        showSelectedHost();
    }

    public void setSelectedHost(Host host) {
        selectedHost = host;
        showSelectedHost();
    }

    public boolean isHostSelected() {
        return selectedHost != null;
    }

    public void setActionModeListener(ActionModeListener actionModeListener) {
        this.actionModeListener = actionModeListener;
    }

    /** True when an open picker took the Back press (it is closed). */
    public boolean handleBackPressed() {
        if (fragmentManager.findFragmentByTag(PICKER_TAG) == null || fragmentManager.isStateSaved()) {
            return false;
        }
        fragmentManager.popBackStack();
        actionModeListener.onPickerHidden();
        return true;
    }

    private void showSelectedHost() {
        if (hostView != null) {
            hostView.setText(selectedHost != null ? selectedHost.getHeaderText()
                    : activity.getString(R.string.host_picker_choose));
        }
    }

    private void openPicker() {
        HostPickerFragment picker = HostPickerFragment.newInstance(new long[0]);
        picker.setListener(host -> {
            setSelectedHost(host);
            listener.onHostPicked(host);
        });
        fragmentManager.beginTransaction().replace(containerId, picker, PICKER_TAG).addToBackStack(null).commit();
    }
}
