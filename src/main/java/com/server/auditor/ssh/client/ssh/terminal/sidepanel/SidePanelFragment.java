/*
 * Hosts one SidePanel at a time in content_frame, created by the SidePanelController given through
 * setSidePanelManager. showPanel swaps panels and sets the action bar title from the new panel,
 * while the show, hide and key callbacks are forwarded to the current panel. The tab layout is
 * visible only while this fragment is started.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.SidePanelLifecycle;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanel;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanelController;

import timber.log.Timber;

public class SidePanelFragment extends Fragment implements SidePanelLifecycle {

    private SidePanelController manager;
    private SidePanel currentPanel;
    private SidePanelController.PanelType currentType;
    private ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terminal_side_panel_layout, container, false);
        // setSidePanelManager must be called before the view is created, or the drawer and panel
        // width are never attached.
        if (manager != null) {
            manager.attach(container, view);
        }

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            // On tablets the up arrow is turned off.
            if (getResources().getBoolean(R.bool.isTablet) ) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }

        getActivity().invalidateOptionsMenu();

        return view;
    }

    public void setSidePanelManager(SidePanelController manager) {
        this.manager = manager;
    }

    public boolean showPanel(SidePanelController.PanelType type) {
        if (manager == null) {
            Timber.w("mSidePanelManager == null");
            return false;
        }

        // A null type falls back to the controller's default, e.g. Snippets for SidePanelManager.
        if (type == null) {
            type = manager.getDefaultType();
        }

        // Asking again for the panel already shown is a no-op returning false, except for Sftp,
        // which is recreated each time.
        if (type == currentType && type != SidePanelController.PanelType.Sftp && currentPanel != null) {
            return false;
        }

        currentPanel = manager.createPanel(type);
        currentType = type;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The cast requires every panel from createPanel to be a Fragment.
        transaction.replace(R.id.content_frame, (Fragment)currentPanel);
        transaction.commit();

        manager.updatePanelWidth();
        getActivity().invalidateOptionsMenu();

        if (actionBar != null) {
            // The title comes from the newly created panel.
            actionBar.setTitle(getString(currentPanel.getTitleResId()));
            if (getActivity().getResources().getBoolean(R.bool.isTablet) ) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }

        return true;
    }

    @Override
    public void onPanelShown() {
        if (currentPanel != null) {
            currentPanel.onPanelShown();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Without a panel the key is reported as not handled.
        return currentPanel != null && currentPanel.onKeyDown(keyCode);
    }

    @Override
    public void onPanelHidden() {
        if (currentPanel != null) {
            currentPanel.onPanelHidden();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        View toolbar = getActivity().findViewById(R.id.tabLayout);
        // Shown on start and hidden again in onStop.
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        View toolbar = getActivity().findViewById(R.id.tabLayout);
        toolbar.setVisibility(View.GONE);
        super.onStop();
    }

    /**
     * With a panel present, only Sftp is actually recreated; if no type was shown yet, the default
     * type opens.
     */
    public void reopenCurrentPanel() {
        showPanel(currentType);
    }
}
