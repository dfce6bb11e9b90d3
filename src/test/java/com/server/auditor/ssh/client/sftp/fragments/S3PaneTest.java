/*
 * Shows the "photos" bucket in the first SFTP pane and checks copying, renaming, deleting, folder
 * creation and storage-class changes against the local AwsServer. setUp reuses
 * S3BucketsTest.startS3, stores its key pair so the picker lists buckets without the form, and
 * writes note.txt to external storage. It then picks "photos" through the picker and feeds the
 * picker's result back to the launcher. Each test selects rows with a long click and triggers
 * action items, then waits for the server state (aws.object, aws.keys, aws.storageClass) and the
 * pane's rows from SftpTest to change. popupMenu reads the pane's header menu by reflection and is
 * shared with SftpActionsTest.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;
import com.server.auditor.ssh.client.sftp.aws.s3.S3SftpManager;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;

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
import java.util.Arrays;

import awsserver.AwsServer;

/**
 * A bucket in an SFTP pane, picked with stored keys from the S3 replacement: its objects are
 * listed, files are copied to it from this device and back, and objects are renamed, deleted,
 * given a storage class, and folders made.
 */
@RunWith(RobolectricTestRunner.class)
public class S3PaneTest {

    private AwsServer aws;
    private SshNavigationDrawerActivity launcher;
    private SftpFragment screen;

    @Before
    public void setUp() throws Exception {
        // A fresh server holding "photos" with cat.jpg, and "logs".
        aws = S3BucketsTest.startS3();
        TermiusStorage.getInstance().getKeyValueStorage().putBytes("aws_access_key",
                S3BucketsTest.ACCESS.getBytes(StandardCharsets.UTF_8));
        TermiusStorage.getInstance().getKeyValueStorage().putBytes("aws_secret_key",
                S3BucketsTest.SECRET.getBytes(StandardCharsets.UTF_8));
        // The 16-byte file the device pane shows and the tests upload.
        Files.write(new File(Environment.getExternalStorageDirectory(), "note.txt").toPath(),
                "from the device\n".getBytes(StandardCharsets.UTF_8));
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        launcher.findViewById(R.id.nav_sftp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = (SftpFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Waits for the primary pane's first session and for the device pane to list note.txt.
        TestServers.waitFor(() -> screen.primaryFragment.getSftpSession() != null
                && SftpTest.rows(screen.secondaryFragment).contains("note.txt"));

        // the first pane's picker: Amazon S3, then the bucket "photos" of the stored keys
        screen.primaryFragment.getView().findViewById(R.id.host_picker_root).performClick();
        ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
        SftpHostPickerActivity picker = Robolectric.buildActivity(SftpHostPickerActivity.class, request.intent).setup().get();
        ListView rows = picker.findViewById(R.id.sftp_host_list);
        // The last row is Amazon S3. With the stored keys the picker goes straight to the bucket
        // list.
        shadowOf(rows).performItemClick(rows.getCount() - 1);
        TestServers.waitFor(() -> {
            ListView list = picker.findViewById(R.id.buckets_list);
            return list != null && list.getAdapter() != null;
        });
        // Position 1 is "photos", matching the order asserted in S3BucketsTest.
        shadowOf((ListView) picker.findViewById(R.id.buckets_list)).performItemClick(1);
        // Robolectric does not deliver the picker's result by itself, so its code and intent are
        // handed to the launcher here.
        shadowOf(launcher).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The switch is complete only once the primary pane's session is an S3SftpManager and
        // cat.jpg is listed.
        TestServers.waitFor(() -> screen.primaryFragment.getSftpSession() instanceof S3SftpManager
                && SftpTest.rows(screen.primaryFragment).contains("cat.jpg"));
    }

    @After
    public void tearDown() {
        aws.stop();
    }

    /** The path header's menu the pane shows. */
    static androidx.appcompat.widget.PopupMenu popupMenu(SftpFileSystemFragment pane) throws Exception {
        // The menu is held in a private field named "popup" of the contextual menu's class, so
        // renaming that field breaks this lookup.
        java.lang.reflect.Field popup = pane.getContextualMenu().getClass().getDeclaredField("popup");
        popup.setAccessible(true);
        return (androidx.appcompat.widget.PopupMenu) popup.get(pane.getContextualMenu());
    }

    private void select(SftpFileSystemFragment pane, String name) {
        // A long click selects the row and starts the action mode that onActionItemClicked is
        // given. A name that is not listed yields index -1.
        SftpTest.row(pane, SftpTest.rows(pane).indexOf(name)).performLongClick();
    }

    @Test
    public void filesAreCopiedToTheBucketAndBack() throws Exception {
        SftpFileSystemFragment bucket = screen.primaryFragment;
        SftpFileSystemFragment device = screen.secondaryFragment;
        // The first tab is titled with the bucket name.
        assertEquals("photos", screen.tabLayout.getTabAt(0).getText().toString());

        select(device, "note.txt");
        // Send copies the selected device file into the other pane, here the bucket.
        device.onActionItemClicked(device.actionMode, new RoboMenuItem(R.id.send));
        TestServers.waitFor(() -> aws.object("photos", "note.txt") != null);
        assertEquals("from the device\n", new String(aws.object("photos", "note.txt"), StandardCharsets.UTF_8));

        // The test relies on this call to make the bucket pane list the new object, and then waits
        // for note.txt to appear.
        bucket.applySortMode();
        TestServers.waitFor(() -> SftpTest.rows(bucket).contains("note.txt"));
        select(bucket, "cat.jpg");
        bucket.onActionItemClicked(bucket.actionMode, new RoboMenuItem(R.id.send));
        File copy = new File(Environment.getExternalStorageDirectory(), "cat.jpg");
        TestServers.waitFor(copy::exists);
        // The file can exist before all its bytes are written, so the test also waits for the full
        // 5 bytes.
        TestServers.waitFor(() -> copy.length() == 5);
        assertArrayEquals(aws.object("photos", "cat.jpg"), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void objectsAreRenamedDeletedAndFoldersMade() throws Exception {
        SftpFileSystemFragment bucket = screen.primaryFragment;
        select(bucket, "cat.jpg");
        bucket.onActionItemClicked(bucket.actionMode, new RoboMenuItem(R.id.rename));
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.editTextDialog)).setText("kitten.jpg");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(() -> SftpTest.rows(bucket).contains("kitten.jpg"));
        // Rename leaves only the new key: no copy under the old name remains.
        assertEquals(Arrays.asList("kitten.jpg"), aws.keys("photos"));

        // new folder from the path header's menu
        bucket.getView().findViewById(R.id.buttonActionMenuHeader).performClick();
        popupMenu(bucket).getMenu().performIdentifierAction(R.id.sftp_new_folder, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog folder = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) folder.findViewById(R.id.editTextDialog)).setText("albums");
        folder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The folder is stored as the key "albums/" with a trailing slash, while the pane's row
        // shows "albums".
        TestServers.waitFor(() -> aws.keys("photos").contains("albums/"));
        TestServers.waitFor(() -> SftpTest.rows(bucket).contains("albums"));

        select(bucket, "kitten.jpg");
        bucket.onActionItemClicked(bucket.actionMode, new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(() -> !aws.keys("photos").contains("kitten.jpg"));
        TestServers.waitFor(() -> !SftpTest.rows(bucket).contains("kitten.jpg"));
        // After the delete only the folder's key is left.
        assertEquals(Arrays.asList("albums/"), aws.keys("photos"));

        // the folder is entered, a file copied into it lands under it, and ".." leads back
        SftpTest.row(bucket, 0).performClick();
        // Inside the empty folder the only row is "..".
        TestServers.waitFor(() -> "/albums".equals(bucket.getCurrentPath()) && SftpTest.rows(bucket).equals(Arrays.asList("..")));
        select(screen.secondaryFragment, "note.txt");
        screen.secondaryFragment.onActionItemClicked(screen.secondaryFragment.actionMode, new RoboMenuItem(R.id.send));
        // A copy made while the pane is inside the folder is stored under the "albums/" prefix.
        TestServers.waitFor(() -> aws.object("photos", "albums/note.txt") != null);
        // Row 0 is now "..", which returns the pane to "/".
        SftpTest.row(bucket, 0).performClick();
        TestServers.waitFor(() -> "/".equals(bucket.getCurrentPath()) && SftpTest.rows(bucket).contains("albums"));
    }

    @Test
    public void theStorageClassDialogShowsAndSetsTheObjectsClass() throws Exception {
        SftpFileSystemFragment bucket = screen.primaryFragment;
        // The dialog opens asynchronously, so the previous latest dialog is kept and the wait ends
        // when a different one appears.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        select(bucket, "cat.jpg");
        bucket.onActionItemClicked(bucket.actionMode, new RoboMenuItem(R.id.change_storage_class));
        TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        RadioButton standard = dialog.findViewById(R.id.sftp_storage_standard);
        // The object's current class is shown as standard before any change.
        assertTrue(standard.isChecked());
        ((RadioButton) dialog.findViewById(R.id.sftp_storage_reduced)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen class reaches the server as REDUCED_REDUNDANCY.
        TestServers.waitFor(() -> "REDUCED_REDUNDANCY".equals(aws.storageClass("photos", "cat.jpg")));
        assertFalse(standard.isChecked());
    }
}
