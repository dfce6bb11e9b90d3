package com.server.auditor.ssh.client.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;

/**
 * Tells the user that the feature they tapped comes with Premium. The feature id (100 snippet,
 * 101 agent forwarding, 102 chaining hosts, 103 proxy, 107 environment variables, ...) travels as
 * an extra.
 */
public class OnboardingActivity extends AppCompatActivity {
    public static final String EXTRA_FEATURE = "onboarding_feature";

    public static void start(Activity activity, int feature) {
        Intent intent = new Intent(activity, OnboardingActivity.class);
        intent.putExtra(EXTRA_FEATURE, feature);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.onboarding_premium_feature);
        setContentView(message);
    }
}
