package com.server.auditor.ssh.client.app.changepassword;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;

/**
 * Changing the account's password (it re-encrypts the synced data on the server). The account
 * server is not part of this build, so the screen only says so.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.change_password_unavailable);
        setContentView(message);
    }
}
