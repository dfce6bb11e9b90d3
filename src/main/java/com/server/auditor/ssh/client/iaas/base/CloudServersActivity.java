package com.server.auditor.ssh.client.iaas.base;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;

/**
 * Importing servers from a cloud account (action "action_aws" or "action_do"). A plain stand-in:
 * the cloud services' import is not in this build; the screen says so and returns no result.
 */
public class CloudServersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.cloud_import_unavailable);
        setContentView(message);
        setResult(RESULT_CANCELED);
    }
}
