package com.server.auditor.ssh.client.iaas.base;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.aws.buckets.AwsImportFragment;

/**
 * Importing servers from a cloud account, by the intent's action: "action_aws" shows the EC2
 * import (AwsImportFragment, with forget credentials while keys are stored), whose result screen
 * ends this one with the number of hosts saved. No importer of the first commit serves other
 * actions ("action_do"): the screen says so and returns no result.
 */
public class CloudServersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!"action_aws".equals(getIntent().getAction())) {
            TextView message = new TextView(this);
            message.setText(R.string.cloud_import_unavailable);
            setContentView(message);
            setResult(RESULT_CANCELED);
            return;
        }
        setContentView(R.layout.cloud_servers_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            boolean keysStored = TermiusStorage.getInstance().getKeyValueStorage()
                    .getBytes("aws_access_key", new byte[0]).length > 0;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, AwsImportFragment.newInstance(keysStored))
                    .commit();
        }
    }
}
