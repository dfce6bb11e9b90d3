package com.server.auditor.ssh.client.sftp.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.aws.buckets.S3BucketsFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.HostListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the saved host an SFTP pane shows: the hosts reached over SSH, by alias (or address).
 * The chosen host is the result, under "host"; the last row, Amazon S3, picks a bucket instead,
 * given under "bucket".
 */
public class SftpHostPickerActivity extends AppCompatActivity {

    public static final String EXTRA_HOST = "host";
    public static final String EXTRA_BUCKET = "bucket";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sftp_choose_host);
        List<String> names = new ArrayList<>();
        List<Host> hosts = HostListUtils.sshHosts(names);
        names.add(getString(R.string.amazon_s3));
        ListView list = new ListView(this);
        list.setId(R.id.sftp_host_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position == hosts.size()) {
                showBuckets();
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_HOST, (Parcelable) hosts.get(position)));
            finish();
        });
        setContentView(list);
    }

    /** The last row: the S3 screens (stored keys or the credentials form); a picked bucket is the result. */
    private void showBuckets() {
        setContentView(R.layout.sftp_bucket_picker);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, S3BucketsFragment.FACTORY.create(bucket -> {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_BUCKET, (Parcelable) bucket));
                    finish();
                }))
                .commit();
    }
}
