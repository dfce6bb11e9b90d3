package com.server.auditor.ssh.client.sftp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.aws.buckets.S3Endpoint;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * An SFTP pane's picker, last row Amazon S3: the credentials form, the bucket list and a named
 * bucket. The S3 endpoint setting points at a port of this machine where nothing listens, so
 * every request to S3 fails.
 */
@RunWith(RobolectricTestRunner.class)
public class S3BucketsTest {

    private SshNavigationDrawerActivity launcher;
    private SftpFragment screen;
    private ShadowActivity.IntentForResult request;
    private FragmentActivity picker;
    private final KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();

    @Before
    public void setUp() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TermiusStorage.getInstance().getPreferences().edit()
                .putString(S3Endpoint.PREFERENCE_KEY, "http://127.0.0.1:" + closedPort).commit();
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    /** Opens the section, then the first pane's picker, and taps its Amazon S3 row. */
    private void openS3() throws Exception {
        launcher.findViewById(R.id.nav_sftp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = (SftpFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestServers.waitFor(() -> screen.primaryFragment.getSftpSession() != null
                && screen.secondaryFragment.getSftpSession() != null);
        SftpFileSystemFragment pane = screen.primaryFragment;
        pane.getView().findViewById(R.id.host_picker_root).performClick();
        request = shadowOf(launcher).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(SftpHostPickerActivity.class, request.intent).setup().get();
        ListView rows = picker.findViewById(R.id.sftp_host_list);
        assertEquals(picker.getString(R.string.amazon_s3), rows.getAdapter().getItem(rows.getCount() - 1));
        shadowOf(rows).performItemClick(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return picker.findViewById(id);
    }

    @Test
    public void formAsksForBothKeysThenShowsTheFailedBucketList() throws Exception {
        openS3();
        picker.findViewById(R.id.view_buckets_button).performClick();
        assertEquals(picker.getString(R.string.required_field), field(R.id.editForAccessKey).getError().toString());
        assertEquals(picker.getString(R.string.required_field), field(R.id.editForSecretKey).getError().toString());

        field(R.id.editForAccessKey).setText("AKIDEXAMPLE");
        field(R.id.editForSecretKey).setText("secret-example");
        picker.findViewById(R.id.view_buckets_button).performClick();
        TestServers.waitFor(() -> {
            TextView message = picker.findViewById(R.id.buckets_message);
            return message != null && message.getVisibility() == View.VISIBLE;
        });
        TextView message = picker.findViewById(R.id.buckets_message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Buckets could not be listed"));
        // keys are kept only when a bucket is named
        assertEquals(0, storage.getBytes("aws_access_key", new byte[0]).length);
    }

    @Test
    public void namedBucketInRegionIsPickedAndTheKeysAreKept() throws Exception {
        openS3();
        field(R.id.editForAccessKey).setText("AKIDEXAMPLE");
        field(R.id.editForSecretKey).setText("secret-example");
        field(R.id.specific_bucket_name).setText("photos");
        picker.findViewById(R.id.regionLayout).performClick();
        AlertDialog regions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String[] ids = picker.getResources().getStringArray(R.array.RegionArray);
        int euWest = java.util.Arrays.asList(ids).indexOf("eu-west-1");
        shadowOf(regions).clickOnItem(euWest);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("eu-west-1", ((TextView) picker.findViewById(R.id.regionTextView)).getText().toString());

        picker.findViewById(R.id.view_buckets_button).performClick();
        TestServers.waitFor(picker::isFinishing);
        assertEquals("AKIDEXAMPLE", new String(storage.getBytes("aws_access_key", new byte[0]), StandardCharsets.UTF_8));
        assertEquals("secret-example", new String(storage.getBytes("aws_secret_key", new byte[0]), StandardCharsets.UTF_8));
        assertEquals("photos", new String(storage.getBytes("aws_s3_bucket_name", new byte[0]), StandardCharsets.UTF_8));

        HostBucketWrapper bucket = shadowOf(picker).getResultIntent().getParcelableExtra(SftpHostPickerActivity.EXTRA_BUCKET);
        assertEquals("photos", bucket.getS3Connection().getBucket().getName());
        assertEquals("eu-west-1", bucket.getS3Connection().getRegion());
        assertEquals("AKIDEXAMPLE", bucket.getS3Connection().getAccessKey());
    }

    @Test
    public void storedKeysThatFailShowTheFormWhichForgetsThem() throws Exception {
        storage.putBytes("aws_access_key", "AKIDSTORED".getBytes(StandardCharsets.UTF_8));
        storage.putBytes("aws_secret_key", "secret-stored".getBytes(StandardCharsets.UTF_8));
        openS3();
        TestServers.waitFor(() -> picker.findViewById(R.id.editForAccessKey) != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Buckets could not be listed"));
        assertEquals("AKIDSTORED", field(R.id.editForAccessKey).getText().toString());

        Fragment s3 = picker.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment form = s3.getChildFragmentManager().findFragmentById(R.id.container);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.forget_aws_credentials));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, storage.getBytes("aws_access_key", new byte[0]).length);
        assertEquals(0, storage.getBytes("aws_secret_key", new byte[0]).length);
        assertEquals("", field(R.id.editForAccessKey).getText().toString());
    }
}
