package com.server.auditor.ssh.client.navigation.groups.picker;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerContract;

/**
 * A host picker a pane opens in place (tagged PICKER_TAG on the activity's back stack): Back
 * closes it before anything else.
 */
public class ActionModeHelper {

    public static final String PICKER_TAG = "inline_host_picker";

    private final FragmentManager fragmentManager;
    private ActionModeListener actionModeListener = new ActionModeListener();

    public ActionModeHelper(FragmentActivity activity, FragmentManager fragmentManager, int containerId,
                            BaseListFragment.ViewMode mode, HostPickerContract.HostPickedListener listener) {
        this.fragmentManager = fragmentManager;
    }

    /** The view the picker is opened from; nothing is drawn on it here. */
    public void setRootView(ViewGroup rootView) {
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
}
