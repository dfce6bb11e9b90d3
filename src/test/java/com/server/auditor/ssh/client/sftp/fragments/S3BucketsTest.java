/*
 * Drives the Amazon S3 row of an SFTP pane's host picker against a local AwsServer whose URL is
 * written to the S3Endpoint preference. setUp starts the server and the drawer activity. Each test
 * calls openS3, which opens the SFTP section, waits for both panes' sessions, builds the picker
 * from the captured activity-for-result intent and taps its last row. Tests then use the
 * credential form or the bucket list, waiting with TestServers.waitFor for asynchronous results.
 * They check the HostBucketWrapper in the picker's result intent and the keys left in the
 * key-value storage under aws_access_key, aws_secret_key and aws_s3_bucket_name. startS3 and the
 * key pair are static so S3PaneTest can reuse them.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.os.Parcel;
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

import awsserver.AwsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/**
 * An SFTP pane's picker, last row Amazon S3: the credentials form, the bucket list and a named
 * bucket, against the S3 replacement on this machine (the endpoint setting names it).
 */
@RunWith(RobolectricTestRunner.class)
public class S3BucketsTest {

    /**
     * The key pair registered with the server. Tests either store it before opening the picker or
     * type it into the form.
     */
    static final String ACCESS = "AKIDS3";
    static final String SECRET = "s3-secret";

    private AwsServer aws;
    private SshNavigationDrawerActivity launcher;
    private SftpFragment screen;
    private ShadowActivity.IntentForResult request;
    private FragmentActivity picker;
    /**
     * The same key-value storage the app reads. Reading a key with an empty default and getting
     * length 0 is how tests check that nothing was kept.
     */
    private final KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and tearDown stops it.
        aws = startS3();
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    /** The replacement with the test's key pair and buckets "photos" (one object) and "logs". */
    static AwsServer startS3() throws Exception {
        // Port 0 lets the system choose a free port, which url() then reports.
        AwsServer aws = AwsServer.start(0);
        aws.addKeyPair(ACCESS, SECRET);
        // commit writes synchronously, so the endpoint preference is in place before the setup
        // client below is created.
        TermiusStorage.getInstance().getPreferences().edit().putString(S3Endpoint.PREFERENCE_KEY, aws.url()).commit();
        // The setup client signs with the registered key pair; the buckets and object below are
        // created through it before any UI runs.
        com.amazonaws.services.s3.AmazonS3Client client = S3Endpoint.createClient(
                new com.amazonaws.auth.BasicAWSCredentials(ACCESS, SECRET), "us-east-1");
        client.createBucket("photos");
        client.createBucket("logs");
        com.amazonaws.services.s3.model.ObjectMetadata metadata = new com.amazonaws.services.s3.model.ObjectMetadata();
        // Matches the 5 UTF-8 bytes of "meow!", which is also the length S3PaneTest waits for when
        // copying the object back.
        metadata.setContentLength(5);
        client.putObject("photos", "cat.jpg", new java.io.ByteArrayInputStream("meow!".getBytes(StandardCharsets.UTF_8)), metadata);
        return aws;
    }

    @After
    public void tearDown() {
        // Releases the server's port between tests.
        aws.stop();
    }

    /** Opens the section, then the first pane's picker, and taps its Amazon S3 row. */
    private void openS3() throws Exception {
        // Idling lets the fragment transaction that shows SftpFragment run before it is looked up.
        launcher.findViewById(R.id.nav_sftp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = (SftpFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The picker is opened only after both panes have sessions, because the section sets them
        // up asynchronously.
        TestServers.waitFor(() -> screen.primaryFragment.getSftpSession() != null
                && screen.secondaryFragment.getSftpSession() != null);
        SftpFileSystemFragment pane = screen.primaryFragment;
        pane.getView().findViewById(R.id.host_picker_root).performClick();
        // Robolectric records the started activity instead of launching it, so the picker is built
        // by hand from the recorded intent.
        request = shadowOf(launcher).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(SftpHostPickerActivity.class, request.intent).setup().get();
        ListView rows = picker.findViewById(R.id.sftp_host_list);
        // Amazon S3 is expected as the last row, hence index count - 1.
        assertEquals(picker.getString(R.string.amazon_s3), rows.getAdapter().getItem(rows.getCount() - 1));
        shadowOf(rows).performItemClick(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return picker.findViewById(id);
    }

    /**
     * The bucket list appears only after an asynchronous listing, so this waits until the view
     * exists and has an adapter.
     */
    private ListView bucketList() throws Exception {
        TestServers.waitFor(() -> {
            ListView list = picker.findViewById(R.id.buckets_list);
            return list != null && list.getAdapter() != null;
        });
        return picker.findViewById(R.id.buckets_list);
    }

    @Test
    public void storedKeysListTheBucketsAndATapReturnsOne() throws Exception {
        // Keys stored in advance make the picker list buckets straight away, without showing the
        // form.
        storage.putBytes("aws_access_key", ACCESS.getBytes(StandardCharsets.UTF_8));
        storage.putBytes("aws_secret_key", SECRET.getBytes(StandardCharsets.UTF_8));
        openS3();
        ListView buckets = bucketList();
        assertEquals(java.util.Arrays.asList("logs", "photos"),
                java.util.Arrays.asList(buckets.getAdapter().getItem(0), buckets.getAdapter().getItem(1)));
        // Position 1 is "photos" in the order asserted above. The tap sets the picker's result and
        // finishes it.
        shadowOf(buckets).performItemClick(1);
        HostBucketWrapper bucket = shadowOf(picker).getResultIntent().getParcelableExtra(SftpHostPickerActivity.EXTRA_BUCKET);
        assertEquals("photos", bucket.getS3Connection().getBucket().getName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void formAsksForBothKeysThenListsTheBucketsAndKeepsTheKeys() throws Exception {
        openS3();
        // Submitting the empty form marks both key fields with the required-field error.
        picker.findViewById(R.id.view_buckets_button).performClick();
        assertEquals(picker.getString(R.string.required_field), field(R.id.editForAccessKey).getError().toString());
        assertEquals(picker.getString(R.string.required_field), field(R.id.editForSecretKey).getError().toString());

        field(R.id.editForAccessKey).setText(ACCESS);
        field(R.id.editForSecretKey).setText(SECRET);
        picker.findViewById(R.id.view_buckets_button).performClick();
        assertEquals(2, bucketList().getCount());
        // The save switch is left at its default here, and after a successful listing the access
        // key is found in storage.
        assertEquals(ACCESS, new String(storage.getBytes("aws_access_key", new byte[0]), StandardCharsets.UTF_8));
    }

    @Test
    public void theSaveSwitchOffKeepsNoKeys() throws Exception {
        openS3();
        ((android.widget.CompoundButton) picker.findViewById(R.id.save_credentials_switch)).setChecked(false);
        field(R.id.editForAccessKey).setText(ACCESS);
        field(R.id.editForSecretKey).setText(SECRET);
        picker.findViewById(R.id.view_buckets_button).performClick();
        assertEquals(2, bucketList().getCount());
        // The listing still succeeds, but nothing is stored under the access key.
        assertEquals(0, storage.getBytes("aws_access_key", new byte[0]).length);
    }

    @Test
    public void aWrongSecretMarksTheKeyFields() throws Exception {
        openS3();
        field(R.id.editForAccessKey).setText(ACCESS);
        field(R.id.editForSecretKey).setText("not-the-secret");
        picker.findViewById(R.id.view_buckets_button).performClick();
        // The server's rejection arrives asynchronously, so the test waits until an error is set
        // on the secret field.
        TestServers.waitFor(() -> field(R.id.editForSecretKey).getError() != null);
        assertEquals(picker.getString(R.string.aws_s3_secret_token_invalid), field(R.id.editForSecretKey).getError().toString());
        assertEquals(picker.getString(R.string.aws_s3_access_key_invalid), field(R.id.editForAccessKey).getError().toString());
        // A failed sign-in stores nothing.
        assertEquals(0, storage.getBytes("aws_access_key", new byte[0]).length);
    }

    @Test
    public void namedBucketIsCheckedThenPickedInItsRegion() throws Exception {
        openS3();
        field(R.id.editForAccessKey).setText(ACCESS);
        field(R.id.editForSecretKey).setText(SECRET);
        // The server has no bucket "videos", so the first check fails.
        field(R.id.specific_bucket_name).setText("videos");
        picker.findViewById(R.id.regionLayout).performClick();
        AlertDialog regions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String[] ids = picker.getResources().getStringArray(R.array.RegionArray);
        // The dialog item index is taken from "eu-west-1"'s position in RegionArray, on the
        // assumption that the dialog lists the regions in that array's order.
        shadowOf(regions).clickOnItem(java.util.Arrays.asList(ids).indexOf("eu-west-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("eu-west-1", ((TextView) picker.findViewById(R.id.regionTextView)).getText().toString());

        // no such bucket: the three fields are marked and nothing is returned
        picker.findViewById(R.id.view_buckets_button).performClick();
        // The bucket check is asynchronous; the wait ends once the name field carries an error.
        TestServers.waitFor(() -> field(R.id.specific_bucket_name).getError() != null);
        assertEquals(picker.getString(R.string.aws_s3_specific_bucket_name_invalid),
                field(R.id.specific_bucket_name).getError().toString());
        // A failed check returns nothing, so the picker stays open.
        assertTrue(!picker.isFinishing());

        field(R.id.specific_bucket_name).setText("photos");
        picker.findViewById(R.id.view_buckets_button).performClick();
        TestServers.waitFor(picker::isFinishing);
        // A named bucket that passes the check is stored under aws_s3_bucket_name.
        assertEquals("photos", new String(storage.getBytes("aws_s3_bucket_name", new byte[0]), StandardCharsets.UTF_8));
        HostBucketWrapper bucket = shadowOf(picker).getResultIntent().getParcelableExtra(SftpHostPickerActivity.EXTRA_BUCKET);
        assertEquals("photos", bucket.getS3Connection().getBucket().getName());
        // The region carried is the one chosen in the dialog, even though startS3 created the
        // bucket with a us-east-1 client.
        assertEquals("eu-west-1", bucket.getS3Connection().getRegion());

        // the bucket as a parcel carries it back from the picker
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(bucket, 0);
        // Rewinds to the start; without this the read would begin after the written data.
        parcel.setDataPosition(0);
        // The test class's loader is passed so the HostBucketWrapper class can be found when it is
        // read back.
        Object back = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();
        assertTrue(back instanceof HostBucketWrapper);
        HostBucketWrapper carried = (HostBucketWrapper) back;
        assertEquals("photos", carried.getS3Connection().getBucket().getName());
        assertEquals("eu-west-1", carried.getS3Connection().getRegion());
        // The secret key travels inside the parcel along with the bucket name and region.
        assertEquals(SECRET, carried.getS3Connection().getSecretKey());
    }

    @Test
    public void storedKeysThatFailShowTheFormWhichForgetsThem() throws Exception {
        // Stored keys the server does not know, so the automatic listing fails.
        storage.putBytes("aws_access_key", "AKIDUNKNOWN".getBytes(StandardCharsets.UTF_8));
        storage.putBytes("aws_secret_key", "secret-stored".getBytes(StandardCharsets.UTF_8));
        openS3();
        // After the failed listing the form replaces the bucket list; this waits for its
        // access-key field.
        TestServers.waitFor(() -> picker.findViewById(R.id.editForAccessKey) != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Buckets could not be listed"));
        // The form is pre-filled with the stored access key.
        assertEquals("AKIDUNKNOWN", field(R.id.editForAccessKey).getText().toString());

        Fragment s3 = picker.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The form is a child fragment of the S3 fragment in the picker's content_frame, and the
        // forget item is handled by that form.
        Fragment form = s3.getChildFragmentManager().findFragmentById(R.id.container);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.forget_aws_credentials));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both stored keys are now empty and both form fields are blank.
        assertEquals(0, storage.getBytes("aws_access_key", new byte[0]).length);
        assertEquals(0, storage.getBytes("aws_secret_key", new byte[0]).length);
        assertEquals("", field(R.id.editForAccessKey).getText().toString());
        assertEquals("", field(R.id.editForSecretKey).getText().toString());
    }
}
