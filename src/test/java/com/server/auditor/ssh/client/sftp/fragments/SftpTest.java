/*
 * Starts an SSH server over a temp directory with known files, opens the launcher's SFTP section,
 * and uses the host picker to point the first pane at a saved host. The tests read a pane's names
 * through its adapter, and lay out its list to reach row views they can click. They check listing
 * order, filtering by sort mode, entering and leaving a folder, a copy to the device's storage,
 * and a rejected password. Each test saves its host before opening the section, because
 * openSftpOnHost always picks row 0 of the picker list.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SFTP section: a pane is pointed at a saved host through the host picker, lists the server's
 * files (folders first, hidden ones on request) and copies a file to the device's pane.
 */
@RunWith(RobolectricTestRunner.class)
public class SftpTest {

    /**
     * Served directory; the copy test compares the downloaded file byte for byte with the file
     * here.
     */
    private Path root;
    private SshServer sshServer;
    private SshNavigationDrawerActivity launcher;

    @Before
    public void setUp() throws Exception {
        // The tree is fixed so listings have exact names: an upper-case and a lower-case text
        // file, a dot-file, and a folder holding one file for the navigation test to enter.
        root = Files.createTempDirectory("sftp-root");
        Files.write(root.resolve("A.txt"), "bytes from the server\n".getBytes(StandardCharsets.UTF_8));
        Files.write(root.resolve("b.txt"), new byte[]{1});
        Files.write(root.resolve(".hidden"), new byte[]{2});
        Files.createDirectory(root.resolve("dir"));
        Files.write(root.resolve("dir/inner.txt"), new byte[]{3});
        // The server is started here so saveHost can read its port.
        sshServer = TestServers.startSsh(root);
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Every session is closed before the server is stopped, and the true flag stops the server
        // immediately rather than waiting for its sessions.
        SessionManager.getInstance().disconnectAllSessions();
        sshServer.stop(true);
    }

    private void saveHost(String alias, String password) {
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshServer.getPort());
        ssh.setIdentity(new Identity(TestServers.USER, password, null, false));
        App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", alias, ssh, null, null, null, false));
    }

    /** Opens the section and points its first pane at the first saved host, as a user does. */
    private SftpFragment openSftpOnHost() throws Exception {
        // Idling the main looper lets the section's fragment transaction commit, so it can be
        // looked up in content_frame.
        launcher.findViewById(R.id.nav_sftp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SftpFragment screen = (SftpFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Both panes must have sessions before the picker is used; this blocks until neither
        // getter returns null.
        TestServers.waitFor(() -> screen.primaryFragment.getSftpSession() != null
                && screen.secondaryFragment.getSftpSession() != null);

        screen.primaryFragment.getView().findViewById(R.id.host_picker_root).performClick();
        // The pane starts the picker for a result, but Robolectric does not run it. The test
        // builds the picker from the captured intent, clicks row 0, and passes the picker's result
        // code and intent back to the launcher, as a real return would.
        ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(SftpHostPickerActivity.class, request.intent).setup().get();
        ListView hosts = picker.findViewById(R.id.sftp_host_list);
        shadowOf(hosts).performItemClick(0);
        shadowOf(launcher).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return screen;
    }

    /**
     * The count comes from the list's adapter and each name from pane.adapter at the same index,
     * so no layout is needed.
     */
    static List<String> rows(SftpFileSystemFragment pane) {
        RecyclerView list = pane.getView().findViewById(R.id.sftp_recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(pane.adapter.getItem(i).getFileName());
        }
        return names;
    }

    /**
     * Robolectric does not lay views out by itself, so the list is measured and laid out at
     * 1000x4000 pixels to bind view holders; a position with no bound holder gives null and throws
     * on itemView.
     */
    static View row(SftpFileSystemFragment pane, int position) {
        RecyclerView list = pane.getView().findViewById(R.id.sftp_recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void savedHostIsListedAndAFileIsCopiedToTheDevice() throws Exception {
        saveHost("box", TestServers.PASSWORD);
        SftpFragment screen = openSftpOnHost();
        SftpFileSystemFragment remote = screen.primaryFragment;
        // The listing loads asynchronously, so the test waits for a known name before checking the
        // tab.
        TestServers.waitFor(() -> rows(remote).contains("A.txt"));
        // Once connected, the first tab shows the saved host's alias.
        assertEquals("box", screen.tabLayout.getTabAt(0).getText().toString());

        // select A.txt with a long press and send it to the other pane (this device)
        row(remote, rows(remote).indexOf("A.txt")).performLongClick();
        // A fake send item passed to onActionItemClicked takes the same path as tapping send while
        // A.txt is selected in action mode.
        remote.onActionItemClicked(remote.actionMode, new RoboMenuItem(R.id.send));

        // The second pane is on the device's external storage, so the copy lands at its top level
        // under the same name.
        File copy = new File(Environment.getExternalStorageDirectory(), "A.txt");
        TestServers.waitFor(copy::exists);
        TestServers.waitFor(() -> rows(screen.secondaryFragment).contains("A.txt"));
        assertArrayEquals(Files.readAllBytes(root.resolve("A.txt")), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void wrongPasswordIsShownAndThePaneStaysOnTheDevice() throws Exception {
        saveHost("box", "wrong");
        SftpFragment screen = openSftpOnHost();
        // The failed login shows as a toast; after it, the tab reads "Local" and the pane is at
        // the external storage root.
        TestServers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(launcher.getString(R.string.toast_wireless_connecint_failed), ShadowToast.getTextOfLatestToast());
        TestServers.waitFor(() -> "Local".equals(screen.tabLayout.getTabAt(0).getText().toString()));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), screen.primaryFragment.getCurrentPath());
    }

    @Test
    public void foldersComeFirstHiddenFilesHideAndTheParentEntryLeadsBack() throws Exception {
        saveHost("box", TestServers.PASSWORD);
        SftpFileSystemFragment remote = openSftpOnHost().primaryFragment;
        TestServers.waitFor(() -> rows(remote).contains("A.txt"));
        // The folder lists first, then the files, with the dot-file ahead of A.txt and b.txt.
        assertEquals(Arrays.asList("dir", ".hidden", "A.txt", "b.txt"), rows(remote));

        // Abc_hide keeps the same order but drops dot-files; the list refreshes asynchronously,
        // hence the wait.
        remote.setSortMode(lib.terminal.core.files.browser.sort.SortMode.Abc_hide);
        TestServers.waitFor(() -> !rows(remote).contains(".hidden"));
        assertEquals(Arrays.asList("dir", "A.txt", "b.txt"), rows(remote));

        // Row 0 is "dir"; clicking it opens the folder, whose listing starts with the ".." entry.
        row(remote, 0).performClick();
        TestServers.waitFor(() -> rows(remote).contains("inner.txt"));
        assertEquals(Arrays.asList("..", "inner.txt"), rows(remote));
        assertEquals("/dir", remote.getCurrentPath());

        // Row 0 is now "..", which goes back to "/" and lists the root again.
        row(remote, 0).performClick();
        TestServers.waitFor(() -> rows(remote).contains("A.txt"));
        assertEquals("/", remote.getCurrentPath());
        assertNotNull(remote.getContextualMenu());
    }
}
