/*
 * Robolectric tests of the premium features list. They cover when the launcher's prompt opens it,
 * what it shows a guest and a signed-in user, and the trial registration it leads to, plus the
 * update screen the launcher opens once the server refuses the app's version. installedDaysAgo
 * rewrites the package's first install time in the shadow package manager. launchAndFindFeatures
 * builds a fresh launcher and searches the intents it started for the features list. Tests that
 * need an account server start it through TestAccounts and stop it in finally. The version test
 * keeps its accounts in a TemporaryFolder, so a second server can open the file the first one
 * wrote.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.TestAccounts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

import accountserver.AccountServer;

/** The premium features list, as the launcher's prompt opens it for a signed-out user. */
@RunWith(RobolectricTestRunner.class)
public class PremiumFeaturesTest {

    /**
     * Gives both servers in the version test the same directory; the second opens accounts.json
     * inside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets firstInstallTime on the package info held by the shadow package manager, so the app
     * reads an install date that many days before now. For example, days = 31 subtracts
     * 2,678,400,000 ms.
     */
    private static void installedDaysAgo(int days) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.firstInstallTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    }

    /** The activities a fresh launcher starts, the features list among them or not. */
    private static Intent launchAndFindFeatures() {
        // getNextStartedActivity removes each intent it returns, so the loop drains the launcher's
        // queue. It returns the first intent aimed at the features list, or null once the queue is
        // empty.
        SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
        Intent next;
        while ((next = shadowOf(launcher).getNextStartedActivity()) != null) {
            if (TermiusPremiumFeaturesListActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void promptOpensTheListAMonthAfterInstallAndThenMonthly() {
        // Expected outcomes: at 29 days no prompt; at 31 days the prompt appears. The third launch
        // keeps the 31-day install time, yet expects nothing because the prompt was just shown.
        installedDaysAgo(29);
        assertNull(launchAndFindFeatures());
        installedDaysAgo(31);
        assertTrue(launchAndFindFeatures() != null);
        // Shown: not again within the month.
        assertNull(launchAndFindFeatures());
    }

    @Test
    public void guestSeesTheFeaturesAndRegistersATrial() throws Exception {
        installedDaysAgo(31);
        AccountServer server = TestAccounts.start(null);
        try {
            TermiusPremiumFeaturesListActivity features = Robolectric.buildActivity(
                    TermiusPremiumFeaturesListActivity.class, launchAndFindFeatures()).setup().get();
            RecyclerView rows = (RecyclerView) features.findViewById(R.id.features_recycler_view);
            // Two headers, the spacer between them and sixteen features.
            assertEquals(19, rows.getAdapter().getItemCount());
            // A guest's yearly button is INVISIBLE rather than GONE, and the title offers a free
            // trial.
            assertEquals(View.INVISIBLE, features.findViewById(R.id.yearly_subscription_button).getVisibility());
            assertEquals("Try Premium for free", ((TextView) features.findViewById(R.id.title_subscribe_now)).getText().toString());

            features.findViewById(R.id.create_account_button).performClick();
            // The list starts registration for a result, so the intent is taken from the
            // for-result queue. Its action marks the trial registration flow.
            Intent trial = shadowOf(features).getNextStartedActivityForResult().intent;
            assertEquals("sa_action_registration_for_trial", trial.getAction());
            LoginActivity registration = Robolectric.buildActivity(LoginActivity.class, trial).setup().get();
            ((TextView) registration.findViewById(R.id.editTextLogin)).setText(TestAccounts.EMAIL);
            ((TextView) registration.findViewById(R.id.editTextPassword)).setText(TestAccounts.PASSWORD);
            registration.findViewById(R.id.login_button).performClick();
            // Registration talks to the account server off the main thread, so the test polls
            // until the screen finishes.
            TestServers.waitFor(registration::isFinishing);

            // Feeds the registration's result back with code 2, after which the list starts the
            // sign-in step for a result. Code 1 from that step then finishes the list.
            shadowOf(features).receiveResult(trial, 2, shadowOf(registration).getResultIntent());
            Intent signIn = shadowOf(features).getNextStartedActivityForResult().intent;
            TrialLoginActivity trialLogin = Robolectric.buildActivity(TrialLoginActivity.class, signIn).setup().get();
            TestServers.waitFor(trialLogin::isFinishing);
            assertTrue(TermiusStorage.getInstance().isUserAuthorized());
            shadowOf(features).receiveResult(signIn, 1, null);
            assertTrue(features.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void signedInBuyWithoutTheStoreGrantsNothing() throws Exception {
        AccountServer server = TestAccounts.start(null);
        try {
            TestAccounts.register(server, TestAccounts.EMAIL, TestAccounts.PASSWORD);
            TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
            // Built with no intent: a signed-in user opening the list directly, not through the
            // launcher's prompt.
            TermiusPremiumFeaturesListActivity features = Robolectric.buildActivity(TermiusPremiumFeaturesListActivity.class).setup().get();
            View yearly = features.findViewById(R.id.yearly_subscription_button);
            // A signed-in user gets a visible yearly button, and the create-account button is
            // removed from layout.
            assertEquals(View.VISIBLE, yearly.getVisibility());
            assertEquals(View.GONE, features.findViewById(R.id.create_account_button).getVisibility());
            yearly.performClick();
            features.findViewById(R.id.monthly_subscription_button).performClick();
            idle();
            // With no store, neither buy button starts an activity or makes the subscription
            // valid.
            assertNull(shadowOf(features).getNextStartedActivity());
            assertFalse(TermiusStorage.getInstance().isSubscriptionValid());
        } finally {
            server.stop();
        }
    }

    /** The server now asks for a newer app: the launcher's sync is refused and the update screen opens. */
    @Test
    public void aRequestRefusedForTheAppsVersionOpensTheUpdateScreen() throws Exception {
        // The first server creates and signs in the paid account. It is then replaced by one
        // started with a different version value on the same accounts file.
        AccountServer server = TestAccounts.startPaid(folder.getRoot());
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        server.stop();
        server = AccountServer.start(0, "999.0", new File(folder.getRoot(), "accounts.json"));
        try {
            // The new server listens at its own URL, so the app's server URL preference must point
            // at it before the launcher is built.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(RetrofitHelper.SERVER_URL_KEY, server.url()).apply();
            SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
            // A one-element array lets the lambda keep the intent it polled. Each poll consumes
            // one intent until the update screen's intent appears.
            Intent[] next = new Intent[1];
            TestServers.waitFor(() -> {
                next[0] = shadowOf(launcher).getNextStartedActivity();
                return next[0] != null && UpdateInfoActivity.class.getName().equals(next[0].getComponent().getClassName());
            });
            UpdateInfoActivity update = Robolectric.buildActivity(UpdateInfoActivity.class, next[0]).setup().get();
            update.findViewById(R.id.install_update_button).performClick();
            // The install button is expected to start an ACTION_VIEW intent.
            assertEquals(Intent.ACTION_VIEW, shadowOf(update).getNextStartedActivity().getAction());
        } finally {
            server.stop();
        }
    }
}
