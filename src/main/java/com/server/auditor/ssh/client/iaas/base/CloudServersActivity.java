package com.server.auditor.ssh.client.iaas.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.aws.buckets.AwsImportFragment;
import com.server.auditor.ssh.client.iaas.digitalocean.DigitalOceanImportFragment;

/**
 * Importing servers from a cloud account, by the intent's action: "action_do" shows the
 * DigitalOcean import (DigitalOceanImportFragment), else ("action_aws") the EC2 import
 * (AwsImportFragment, with forget credentials while keys are stored). Their result screen ends
 * this one with the number of hosts saved.
 */
public class CloudServersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_servers_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            boolean keysStored = TermiusStorage.getInstance().getKeyValueStorage()
                    .getBytes("aws_access_key", new byte[0]).length > 0;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, "action_do".equals(getIntent().getAction())
                            ? new DigitalOceanImportFragment() : AwsImportFragment.newInstance(keysStored))
                    .commit();
        }
    }
}
