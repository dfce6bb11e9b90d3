/*
 * Tests a pane's actions on the device's external storage and on a local SSH server: renaming with
 * Cancel and OK, the settings dialog, and the dialog shown when a server file is opened. setUp
 * writes old.txt (4 bytes, rw-r--r--) and .hidden, opens the SFTP section and waits until the
 * device pane, the second one, lists old.txt. The rename helper selects a row, opens the rename
 * dialog and types the new name, but leaves the choice of button to the caller. tearDown
 * disconnects every session and stops the SSH server when a test has started one.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * A pane's actions on this device and on a server: rename in place (Cancel keeps the name), the
 * opened server file's choice of a copy or a terminal editor, and the path header's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SftpActionsTest {

    private SshNavigationDrawerActivity launcher;
    private SftpFragment screen;
    private SshServer sshServer;

    @Before
    public void setUp() throws Exception {
        File device = Environment.getExternalStorageDirectory();
        Files.write(new File(device, "old.txt").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        // Fixed permissions make the row's info text predictable for the settings test.
        Files.setPosixFilePermissions(new File(device, "old.txt").toPath(), PosixFilePermissions.fromString("rw-r--r--"));
        // A name starting with a dot, which the show-hidden setting controls.
        Files.write(new File(device, ".hidden").toPath(), new byte[]{1});
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        launcher.findViewById(R.id.nav_sftp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = (SftpFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestServers.waitFor(() -> SftpTest.rows(screen.secondaryFragment).contains("old.txt"));
    }

    @After
    public void tearDown() throws Exception {
        // Sessions live in the SessionManager singleton, so they are closed here to keep them from
        // outliving the test.
        SessionManager.getInstance().disconnectAllSessions();
        // Only the server-file test starts a server.
        if (sshServer != null) {
            sshServer.stop(true);
        }
    }

    private AlertDialog rename(SftpFileSystemFragment pane, String name, String newName) {
        SftpTest.row(pane, SftpTest.rows(pane).indexOf(name)).performLongClick();
        pane.onActionItemClicked(pane.actionMode, new RoboMenuItem(R.id.rename));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialog)).setText(newName);
        return dialog;
    }

    @Test
    public void renameKeepsTheFileInItsFolderAndCancelKeepsItsName() throws Exception {
        SftpFileSystemFragment device = screen.secondaryFragment;
        File folder = Environment.getExternalStorageDirectory();
        rename(device, "old.txt", "never.txt").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel produces nothing to wait for, so a short pause gives any background rename the
        // chance to show before the file is checked.
        Thread.sleep(200);
        assertTrue(new File(folder, "old.txt").exists());
        assertFalse(new File(folder, "never.txt").exists());

        rename(device, "old.txt", "new.txt").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(() -> SftpTest.rows(device).contains("new.txt"));
        assertEquals("kept", new String(Files.readAllBytes(new File(folder, "new.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(folder, "old.txt").exists());
        // The renamed file must not appear relative to the process's working directory; it stays
        // in the storage folder.
        assertFalse(new File("new.txt").exists());
    }

    private static String info(SftpFileSystemFragment pane, String name) {
        // Reads the row's info line, which holds the size and, when more info is on, the
        // permissions.
        return ((TextView) SftpTest.row(pane, SftpTest.rows(pane).indexOf(name)).findViewById(R.id.sftp_file_info)).getText().toString();
    }

    @Test
    public void settingsHideHiddenFilesAndKeepTheCopyLimit() throws Exception {
        SftpFileSystemFragment device = screen.secondaryFragment;
        assertTrue(SftpTest.rows(device).contains(".hidden"));
        // "4 B" is the size of "kept", followed by the permissions set in setUp.
        assertEquals("4 B, rw-r--r--", info(device, "old.txt"));
        device.getView().findViewById(R.id.buttonActionMenuHeader).performClick();
        S3PaneTest.popupMenu(device).getMenu().performIdentifierAction(R.id.sftp_settings, 0);
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) settings.findViewById(R.id.sftp_settings_show_hidden)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.sftp_settings_more_info)).setChecked(false);
        SeekBar limit = settings.findViewById(R.id.sftp_settings_scp_limit);
        limit.setProgress(4);
        // setProgress does not fire the stop-tracking callback, so it is called here to make the
        // dialog take the new value.
        shadowOf(limit).getOnSeekBarChangeListener().onStopTrackingTouch(limit);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestServers.waitFor(() -> !SftpTest.rows(device).contains(".hidden"));
        assertTrue(SftpTest.rows(device).contains("old.txt"));
        // With more info off, only the size is shown.
        assertEquals("4 B", info(device, "old.txt"));
        // A default of true means a false result can only come from a stored value.
        assertFalse(TermiusStorage.getInstance().getPreferences().getBoolean("show_hidden_settings", true));
        // The -1 default shows that 4 was actually stored.
        assertEquals(4, TermiusStorage.getInstance().getPreferences().getInt("Max_size_limit_scp", -1));
    }

    @Test
    public void anOpenedServerFileOffersACopyOrAnEditorAndCancelDoesNeither() throws Exception {
        // A temporary directory serves as the SSH server's file root.
        Path root = Files.createTempDirectory("sftp-root");
        Files.write(root.resolve("A.txt"), "server".getBytes(StandardCharsets.UTF_8));
        sshServer = TestServers.startSsh(root);
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshServer.getPort());
        ssh.setIdentity(new Identity(TestServers.USER, TestServers.PASSWORD, null, false));
        // The host points to the local server's port with a password identity; as the only host,
        // it becomes picker row 0.
        App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", "box", ssh, null, null, null, false));
        SftpFileSystemFragment remote = screen.primaryFragment;
        remote.getView().findViewById(R.id.host_picker_root).performClick();
        ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(SftpHostPickerActivity.class, request.intent).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.sftp_host_list)).performItemClick(0);
        // The picker's result is handed back to the launcher by hand, which connects the first
        // pane to the server.
        shadowOf(launcher).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestServers.waitFor(() -> SftpTest.rows(remote).contains("A.txt"));

        SftpTest.row(remote, SftpTest.rows(remote).indexOf("A.txt")).performClick();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the choice without opening anything, so no newer dialog
        // appears.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(choice, ShadowAlertDialog.getLatestAlertDialog());

        SftpTest.row(remote, SftpTest.rows(remote).indexOf("A.txt")).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog editors = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText custom = editors.findViewById(R.id.edit_text_custom_editor);
        assertNotNull(custom);
        // The custom command field stays hidden until the custom editor option is checked.
        assertEquals(View.GONE, custom.getVisibility());
        ((RadioButton) editors.findViewById(R.id.editor_custom)).setChecked(true);
        assertEquals(View.VISIBLE, custom.getVisibility());
        // the other editor's command is required
        editors.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(custom.getError());
        // With the command left empty, the positive button sets an error on the field and leaves
        // the dialog open.
        assertTrue(editors.isShowing());
    }
}
