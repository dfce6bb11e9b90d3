package com.server.auditor.ssh.client.navigation.groups.picker;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerContract;

/**
 * The host picker a pane opens in place (in containerId of the activity, on the back stack):
 * Back closes it first.
 */
public class ActionModeHelper {

    public static final String PICKER_TAG = "inline_host_picker";

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final BaseListFragment.ViewMode mode;
    private final HostPickerContract.HostPickedListener listener;
    private ViewGroup rootView;
    private ActionModeListener actionModeListener = new ActionModeListener();

    public ActionModeHelper(FragmentActivity activity, FragmentManager fragmentManager, int containerId,
                            BaseListFragment.ViewMode mode, HostPickerContract.HostPickedListener listener) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.mode = mode;
        this.listener = listener;
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public void setActionModeListener(ActionModeListener actionModeListener) {
        this.actionModeListener = actionModeListener;
    }

    /** True when an open picker took the Back press (it is closed). */
    public boolean handleBackPressed() {
        Fragment picker = fragmentManager.findFragmentByTag(PICKER_TAG);
        if (picker == null || fragmentManager.isStateSaved()) {
            return false;
        }
        fragmentManager.popBackStack();
        actionModeListener.onPickerHidden();
        return true;
    }
}
