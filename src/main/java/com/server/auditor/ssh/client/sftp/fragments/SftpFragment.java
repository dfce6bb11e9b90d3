package com.server.auditor.ssh.client.sftp.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.google.android.material.tabs.TabLayout;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.BaseContainerFragment;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType2;
import com.server.auditor.ssh.client.pager.SftpPagerAdapter;
import com.server.auditor.ssh.client.sftp.transfer.SftpSessionProvider;
import com.server.auditor.ssh.client.sftp.transfer.SftpTransferHelper;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The two-pane file browser: each pane (a tab of the pager) shows the files of this device, of a
 * saved host over SFTP, or of a bucket, and files are copied from one pane to the other. Both
 * panes start on this device; the host header of a pane picks another host for it.
 */
public class SftpFragment extends BaseContainerFragment implements ConnectionListener {

    /** The argument naming the terminal session the panes may type paths into. */
    public static final String TERMINAL_SESSION_ID = "terminal_session_id";
    private static final int STORAGE_PERMISSION_REQUEST = 8571;
    private boolean storagePermissionAsked;

    SftpFileSystemFragment primaryFragment;
    SftpFileSystemFragment secondaryFragment;
    TabLayout tabLayout;
    ViewPager viewPager;
    /** Set once a command was sent to a new terminal, until the screen is made again. */
    boolean startedTerminal;
    PaneTab primaryTab;
    PaneTab secondaryTab;
    PaneTab selectedTab;

    private SftpSessionProvider sessionProvider;
    private SftpTransferHelper transferHelper;
    private final FileCallback fileCallback = new FileCallback(this);
    private final List<Fragment> panes = new ArrayList<>(2);

    /** One pager tab: the connection its pane was last given. */
    class PaneTab {
        private final boolean primary;

        PaneTab(boolean primary) {
            this.primary = primary;
        }

        Connection getConnection() {
            Connection connection = primary ? fileCallback.primaryConnection : fileCallback.secondaryConnection;
            return connection != null ? connection : SftpSessionProvider.localConnection;
        }
    }

    /**
     * Connects the panes: a host or the device for a pane, the cancel of a pending connect, and
     * the connections the panes were given last.
     */
    /** A bucket a pane is pointed at: the key pair, the bucket and its region's id. */
    public static class S3Connection implements Serializable {
        private final String accessKey;
        private final String secretKey;
        private final Bucket bucket;
        private final String region;

        public S3Connection(String accessKey, String secretKey, Bucket bucket, String region) {
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.bucket = bucket;
            this.region = region;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public Bucket getBucket() {
            return bucket;
        }

        public String getRegion() {
            return region;
        }
    }

    public static class FileCallback {
        final SftpFragment fragment;
        Connection primaryConnection;
        Connection secondaryConnection;

        FileCallback(SftpFragment fragment) {
            this.fragment = fragment;
        }

        /** Opens a file manager for the connection in the pane, with a cancelable overlay meanwhile. */
        void applyConnection(Connection connection, SftpFileSystemFragment pane) {
            if (!fragment.isAdded()) {
                return;
            }
            if (connection.getHostType() != ConnectionType2.local) {
                pane.startLoading(connection.getUri(), connection.getId(),
                        new ConnectionCancelListener(this, connection, pane), true);
            }
            PaneConnectionListener listener = new PaneConnectionListener(this, pane) {
                        @Override
                        public void onConnectionFailed(String reason) {
                            if (fragment.getActivity() != null) {
                                fragment.getActivity().runOnUiThread(() -> {
                                    if (fragment.getActivity() != null) {
                                        Toast.makeText(fragment.getActivity(), reason, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            super.onConnectionFailed(reason);
                        }
                    };
            if (connection instanceof HostBucketWrapper) {
                S3Connection bucket = ((HostBucketWrapper) connection).getS3Connection();
                fragment.sessionProvider.connectS3(new BasicAWSCredentials(bucket.getAccessKey(), bucket.getSecretKey()),
                        bucket.getBucket(), bucket.getRegion(), listener);
            } else {
                fragment.sessionProvider.openSftpManager(connection, fragment.getTerminalSessionId(), listener);
            }
        }

        /** The user gave up waiting: the SFTP session is closed and the pane goes back to the device. */
        void onConnectionCancel(Connection connection, SftpFileSystemFragment pane) {
            SessionManager.getInstance().disconnectSftpSession((int) connection.getId());
            new PaneConnectionListener(this, pane).resetSession(pane);
        }

        void onHostSelected(SftpFileSystemFragment pane, Host host) {
            if (pane == fragment.primaryFragment) {
                primaryConnection = host;
            } else {
                secondaryConnection = host;
            }
            applyConnection(host, pane);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sessionProvider = new SftpSessionProvider(getActivity());
        transferHelper = new SftpTransferHelper(this);
        primaryTab = new PaneTab(true);
        secondaryTab = new PaneTab(false);
        selectedTab = primaryTab;
        // A pane can show files once its view is there: each starts on this device.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f == primaryFragment || f == secondaryFragment) {
                    SftpFileSystemFragment pane = (SftpFileSystemFragment) f;
                    if (pane.getSftpSession() == null) {
                        new PaneConnectionListener(fileCallback, pane).updateSession(pane);
                    }
                }
            }
        }, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sftp_fragment, container, false);
        viewPager = view.findViewById(R.id.sftp_view_pager);
        tabLayout = view.findViewById(R.id.tabLayout);
        // Beside a terminal the screen's own tab strip (outside this view) is kept for the panes.
        View outerTabs = getActivity().findViewById(R.id.tabLayout);
        if (shouldKeepTabs() && outerTabs instanceof TabLayout) {
            tabLayout.setVisibility(View.GONE);
            tabLayout = (TabLayout) outerTabs;
        }

        FragmentManager childManager = getChildFragmentManager();
        // Panes left from an earlier instance of the screen hold no session: new ones are made.
        if (!childManager.getFragments().isEmpty()) {
            FragmentTransaction removal = childManager.beginTransaction();
            for (Fragment restored : childManager.getFragments()) {
                removal.remove(restored);
            }
            removal.commitNowAllowingStateLoss();
        }
        panes.clear();
        primaryFragment = new SftpFileSystemFragment();
        secondaryFragment = new SftpFileSystemFragment();
        boolean inTerminal = getActivity() instanceof TerminalActivity;
        for (SftpFileSystemFragment pane : new SftpFileSystemFragment[]{primaryFragment, secondaryFragment}) {
            pane.setHostPickerListener(new HostSelectListener(fileCallback, pane));
            pane.setEditorLauncher(transferHelper);
            pane.setInTerminal(inTerminal);
            panes.add(pane);
        }
        transferHelper.setFragments(panes);

        SftpPagerAdapter adapter = new SftpPagerAdapter(childManager);
        adapter.setFragments(panes);
        viewPager.setSaveEnabled(false);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedTab = position == 0 ? primaryTab : secondaryTab;
            }
        });
        return view;
    }

    /** The device's panes need the shared storage: it is asked for once per screen. */
    @Override
    public void onStart() {
        super.onStart();
        if (!storagePermissionAsked && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            storagePermissionAsked = true;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
    }

    /** Once the storage is granted, the panes on this device list their folder again. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != STORAGE_PERMISSION_REQUEST || grantResults.length == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (SftpFileSystemFragment pane : new SftpFileSystemFragment[]{primaryFragment, secondaryFragment}) {
            if (pane != null && pane.getSftpSession() != null && pane.getSftpSession().getSshConnection() != null
                    && pane.getSftpSession().getSshConnection().getHostType() == ConnectionType2.local) {
                pane.applySortMode();
            }
        }
    }

    /** The terminal session the panes may type paths into, or -1. */
    long getTerminalSessionId() {
        return getArguments() != null ? getArguments().getLong(TERMINAL_SESSION_ID, -1) : -1;
    }

    /** Whether a tab strip outside this screen (beside a terminal) shows the panes' tabs. */
    protected boolean shouldKeepTabs() {
        return false;
    }

    @Override
    public int getTitleResId() {
        return R.string.section_sftp;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sftp_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.close_all_sftp) {
            FragmentDialogClickListener listener = new FragmentDialogClickListener(this);
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.sftp_close_all_message)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The close-all confirmation: OK closes both panes' connections and shows this device in them. */
    public void onDialogClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            return;
        }
        for (SftpFileSystemFragment pane : new SftpFileSystemFragment[]{primaryFragment, secondaryFragment}) {
            Connection connection = pane == primaryFragment ? fileCallback.primaryConnection : fileCallback.secondaryConnection;
            if (connection != null && connection.getHostType() != ConnectionType2.local) {
                SessionManager.getInstance().disconnectSftpSession((int) connection.getId());
            }
            new PaneConnectionListener(fileCallback, pane).resetSession(pane);
        }
    }

    /** A pane's session was lost: it is said, and the pane goes back to this device. */
    public void onSessionError(SftpFileSystemFragment pane, Connection connection) {
        if (!isAdded()) {
            return;
        }
        String name = connection != null ? connection.getHost() : "";
        Toast.makeText(getActivity(), getString(R.string.sftp_session_lost, name), Toast.LENGTH_LONG).show();
        new PaneConnectionListener(fileCallback, pane).resetSession(pane);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        transferHelper.onActivityResult(requestCode, resultCode, data);
    }

    /** Runs the command in a new terminal on the host of the tab (0 first pane, 1 second). */
    public void runCommandInTerminal(String command, int tab) {
        openSftpInTerminal(command, tab);
    }

    /** Starts a terminal on the tab's host that runs the command first. */
    public void openSftpInTerminal(String command, int clickedTab) {
        selectedTab = clickedTab == 1 ? secondaryTab : primaryTab;
        Connection connection = selectedTab.getConnection().cloneConnection();
        if (connection.getSshProperties() != null) {
            connection.getSshProperties().setStartupSnippet(new SnippetItem(command, -1L));
        }
        startedTerminal = true;
        TerminalConnectionManager.startTerminalSession(getActivity(), connection);
    }

    /** Closes an open host picker in either pane; true when a terminal was started from here. */
    public boolean stopActionModeHelper() {
        if (primaryFragment != null) {
            primaryFragment.stopActionModeHelper();
        }
        if (secondaryFragment != null) {
            secondaryFragment.stopActionModeHelper();
        }
        return startedTerminal;
    }
}
