package com.server.auditor.ssh.client.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;

/**
 * Takes a user who asked for something an account or Premium gives where it is had: 105 to the
 * sign-in, 108 to the registration, a Premium feature (100 snippet, 101 agent forwarding, 102
 * chaining hosts, 103 proxy, 107 environment variables, ...) to the plan screen. The request
 * travels as an extra; the screen closes once it has sent the user on.
 */
public class OnboardingActivity extends AppCompatActivity {
    public static final String EXTRA_FEATURE = "onboarding_feature";
    public static final int SIGN_IN = 105;
    public static final int REGISTRATION = 108;

    public static void start(Activity activity, int feature) {
        Intent intent = new Intent(activity, OnboardingActivity.class);
        intent.putExtra(EXTRA_FEATURE, feature);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int feature = getIntent().getIntExtra(EXTRA_FEATURE, 0);
        if (feature == SIGN_IN || feature == REGISTRATION) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setAction(feature == SIGN_IN ? "sa_action_login" : "sa_action_registration");
            startActivity(intent);
        } else {
            TermiusTrialExpiredActivity.Companion.launch(this, false, PurchaseAnalytics.ChoosePlanSource.LEARN_MORE);
        }
        finish();
    }
}
