/*
 * Covers the plan-choosing screen in its new design: page titles, header colours that fade between
 * pages, back-button steps, buy buttons with no store, the team button and the Basic button after
 * a paid plan ends. Before each test a remote-config default picks the new design. Main-looper
 * time is advanced by hand so colour fades and pager scrolls complete. The last test runs a paid
 * account on a local account server, edits its stored data so the plan has already ended, and
 * restarts the server so the launcher's next resume opens the expired-plan screen.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.TestAccounts;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import accountserver.AccountServer;

/** The plan screen in the new design, chosen by the remote config's default. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePlanNewDesignTest {

    /**
     * Holds the account server's accounts.json for the last test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void chooseTheNewDesign() {
        // The value is written into the shared preferences named by FirebaseRemoteConfig.DEFAULTS,
        // so each test opens the screen with this comparison group.
        RuntimeEnvironment.getApplication().getSharedPreferences(FirebaseRemoteConfig.DEFAULTS, Context.MODE_PRIVATE).edit()
                .putString("choose_plan_direct_comparison_group", "DirectComparisonExperimentNewDesign").apply();
    }

    /**
     * Advances the main looper's clock, which lets delayed work such as the header colour fade run
     * to its end.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The header background is read as a ColorDrawable, so the test compares a single colour
     * value.
     */
    private static int headerColor(Activity plans) {
        return ((ColorDrawable) plans.findViewById(R.id.header_background_view).getBackground()).getColor();
    }

    private static boolean promoShown() {
        // False when the key is missing, so a true result means the screen stored it.
        return TermiusStorage.getInstance().getPreferences().getBoolean("IS_TRIAL_PROMO_SHOWED", false);
    }

    @Test
    public void pagesFadeTheirColoursAndBackStepsBackThenCloses() {
        Activity plans = PlansTest.openPlans();
        assertTrue(((FragmentActivity) plans).getSupportFragmentManager().findFragmentById(R.id.plans_fragment) instanceof ChoosePlanFragment);
        ChoosePlansViewPager pager = (ChoosePlansViewPager) plans.findViewById(R.id.view_pager);
        assertEquals("Premium", pager.getAdapter().getPageTitle(0));
        assertEquals("Team", pager.getAdapter().getPageTitle(1));
        int premium = ContextCompat.getColor(plans, R.color.primary_b20);
        int team = ContextCompat.getColor(plans, R.color.primary_light_b98);
        assertEquals(premium, headerColor(plans));

        // Passing false skips the smooth scroll; the 500 ms idle then lets the header fade to the
        // Team colour.
        pager.setCurrentItem(1, false);
        idleFor(500);
        assertEquals(team, headerColor(plans));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.team_plan_button).getVisibility());

        // On the second page, the first back press scrolls the pager to page 0 instead of closing
        // the screen.
        plans.onBackPressed();
        idleFor(500);
        // The pager scrolls back as a frame is drawn, which Robolectric does not do by itself.
        pager.computeScroll();
        idleFor(500);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(premium, headerColor(plans));
        assertFalse(plans.isFinishing());
        // On page 0, back closes the screen and the promo flag is recorded as shown.
        plans.onBackPressed();
        assertTrue(plans.isFinishing());
        assertTrue(promoShown());
    }

    @Test
    public void aBuyShowsTheStoreUnavailableAndGrantsNothing() {
        Activity plans = PlansTest.openPlans();
        // With no store prices loaded, both subscription buttons show "Not available". Tapping
        // them starts no activity, keeps the screen open and grants neither pro mode nor a
        // subscription.
        assertEquals("Price not available", PlansTest.text(plans, R.id.premium_adv_price));
        assertTrue(PlansTest.text(plans, R.id.monthly_subscription).startsWith("Not available"));
        assertTrue(PlansTest.text(plans, R.id.yearly_subscription).startsWith("Not available"));
        plans.findViewById(R.id.monthly_subscription).performClick();
        plans.findViewById(R.id.yearly_subscription).performClick();
        PlansTest.idle();
        assertNull(shadowOf(plans).getNextStartedActivity());
        assertFalse(plans.isFinishing());
        assertFalse(TermiusStorage.getInstance().isProModeActive());
        assertFalse(TermiusStorage.getInstance().isSubscriptionValid());
    }

    @Test
    public void teamOpensTeamCreation() {
        Activity plans = PlansTest.openPlans();
        ((ChoosePlansViewPager) plans.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        idleFor(500);
        plans.findViewById(R.id.team_plan_button).performClick();
        // The next started activity must be TeamCreationActivity.
        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals(TeamCreationActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A paid plan ends while the launcher is open: the plan screen opens with Basic first. */
    @Test
    public void basicClosesTheScreenAndRemembersThePromo() throws Exception {
        // Starts a paid account on a local server whose data lives under the temporary folder.
        AccountServer server = TestAccounts.startPaid(folder.getRoot());
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        // Clears the showing flag so the launcher is free to open the expired-plan screen.
        TermiusTrialExpiredActivity.setShowing(false);
        ActivityController<SshNavigationDrawerActivity> launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        // The default is true, so the wait only ends once the sync has set the flag to false.
        TestServers.waitFor(() -> !TermiusStorage.getInstance().getPreferences().getBoolean("sync_in_progress", true));
        server.stop();
        File data = new File(folder.getRoot(), "accounts.json");
        JsonObject saved = new JsonParser().parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Sets paid_until one second in the past, in milliseconds, so the restarted server reports
        // the plan as ended.
        saved.getAsJsonObject("accounts").getAsJsonObject(TestAccounts.EMAIL).addProperty("paid_until", System.currentTimeMillis() - 1000);
        Files.write(data.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 gives the restarted server a new port, so the app's server URL is rewritten to
        // match it.
        server = AccountServer.start(0, null, data);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(RetrofitHelper.SERVER_URL_KEY, server.url()).apply();
            // Pausing and resuming the launcher makes it check the account again; the wait then
            // lasts until it starts an activity.
            launcher.pause().resume();
            TestServers.waitFor(() -> shadowOf(launcher.get()).peekNextStartedActivity() != null);
            Intent next = shadowOf(launcher.get()).getNextStartedActivity();
            // The started intent is only recorded under Robolectric, so the plan activity is built
            // from it here.
            Activity plans = Robolectric.buildActivity(TermiusTrialExpiredActivity.class, next).setup().get();
            PlansTest.idle();
            ChoosePlansViewPager pager = (ChoosePlansViewPager) plans.findViewById(R.id.view_pager);
            assertEquals("Basic", pager.getAdapter().getPageTitle(0));
            pager.setCurrentItem(0, false);
            idleFor(500);
            assertFalse(promoShown());
            // The promo flag is false before the Basic button is clicked and true after it.
            plans.findViewById(R.id.basic_plan_button).performClick();
            assertTrue(plans.isFinishing());
            assertTrue(promoShown());
        } finally {
            server.stop();
        }
    }
}
