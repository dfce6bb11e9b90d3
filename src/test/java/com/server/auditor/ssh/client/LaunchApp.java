package com.server.auditor.ssh.client;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.aws.buckets.S3Endpoint;
import com.server.auditor.ssh.client.cloud.digitalocean.loaders.DropletsLoader;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import accountserver.AccountServer;
import awsserver.AwsServer;
import doserver.DigitalOceanServer;

/**
 * The README's start command, not a test: starts the launcher activity under Robolectric and
 * prints what its screen shows, with the replacements of the account server, of S3 and EC2 and of
 * DigitalOcean's API running on this machine.
 * Run with `mvn -q test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws IOException {
        // The account server's replacement on a free port of this machine; the app's setting names it.
        AccountServer server = AccountServer.start(0, null, null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RetrofitHelper.SERVER_URL_KEY, server.url()).apply();
        System.out.println("Account server at " + server.url());
        // The S3 and EC2 replacement, on a free port too; the endpoint settings name it.
        AwsServer aws = AwsServer.start(0);
        TermiusStorage.getInstance().getPreferences().edit()
                .putString(S3Endpoint.PREFERENCE_KEY, aws.url()).putString("aws_ec2_endpoint", aws.url()).apply();
        System.out.println("S3 and EC2 at " + aws.url());
        // DigitalOcean's API replacement, on a free port too; the "do_api_endpoint" setting names it.
        DigitalOceanServer digitalOcean = DigitalOceanServer.start(0);
        TermiusStorage.getInstance().getPreferences().edit()
                .putString(DropletsLoader.PREFERENCE_KEY, digitalOcean.url()).apply();
        System.out.println("DigitalOcean API at " + digitalOcean.url());
        SshNavigationDrawerActivity activity =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        System.out.println("Started " + activity.getClass().getSimpleName()
                + ", section " + activity.getCurrentSection());
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #0x").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
