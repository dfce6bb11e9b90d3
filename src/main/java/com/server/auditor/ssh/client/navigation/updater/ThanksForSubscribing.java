/*
 * Shows one thank-you message after a purchase; start() opens it from any activity, and onCreate
 * builds the whole screen in code.
 */
package com.server.auditor.ssh.client.navigation.updater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;

/** Thanks the user after a store purchase went through. */
public class ThanksForSubscribing extends AppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ThanksForSubscribing.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is a single TextView made here, so no layout resource is needed; its text
        // comes from a string resource.
        TextView message = new TextView(this);
        message.setText(R.string.thanks_for_subscribing);
        setContentView(message);
    }
}
