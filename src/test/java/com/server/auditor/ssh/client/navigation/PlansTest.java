/*
 * Robolectric UI tests that drive the app from the launcher to the plan screen and then on into
 * team creation. openPlans clicks the launcher's "New host" button, the unsynced-data menu item
 * and the sheet's Enable sync button, then builds the plans activity from the intent that last
 * click recorded. sendTeamInstructions reuses that path to reach the team creation screen and
 * submit a manager's email. Each click is followed by idle, so work posted on the main looper has
 * run before the next view lookup. The team test runs against a local account server started,
 * registered and signed in through TestAccounts, and it stops that server in a finally block.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import accountserver.AccountServer;

/** The plan screen, reached from a new host's unsynced-data sheet (Enable sync). */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    /**
     * Runs every task queued on the paused main looper. Without it, dialogs, fragments and intents
     * posted by a click would not exist yet when the next line looks for them.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launcher, Hosts' "New host", the editor's unsynced item, the sheet's Enable sync. */
    static Activity openPlans() {
        // Resets the plan activity's static showing flag before the walk, so every call starts
        // from the same value whatever an earlier test in the process left.
        TermiusTrialExpiredActivity.setShowing(false);
        SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        FloatingActionMenu menu = (FloatingActionMenu) launcher.findViewById(R.id.fab_menu);
        // Finds buttons by label text rather than index and clicks each one labelled "New host".
        // If none matches, nothing is clicked and the later lookups fail.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && "New host".equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
            }
        }
        idle();
        // The item is clicked through the launcher's shadow options menu. The sheet it opens is
        // then the latest dialog that the next lines read.
        shadowOf(launcher).clickMenuItem(R.id.unsynced_data);
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.enable_sync_button).performClick();
        idle();
        // Robolectric records started intents instead of launching them, so the plans activity is
        // built by hand from the intent the Enable sync click recorded.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<TermiusTrialExpiredActivity> plans = Robolectric.buildActivity(TermiusTrialExpiredActivity.class, next).setup();
        idle();
        return plans.get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void planScreenShowsThePlansAndABuyGrantsNothing() {
        Activity plans = openPlans();
        ChoosePlansViewPager pager = (ChoosePlansViewPager) plans.findViewById(R.id.view_pager);
        // Not a first run (Basic is offered only then): Premium and Team, opened on Premium.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Premium", pager.getAdapter().getPageTitle(0));
        assertEquals("Team", pager.getAdapter().getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());
        // The unpaid store gives no price.
        assertEquals("Price not available", text(plans, R.id.premium_adv_price));
        assertTrue(text(plans, R.id.monthly_subscription).startsWith("Not available"));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.yearly_subscription).getVisibility());

        // Both purchase buttons are clicked while no store price exists. The asserts expect no
        // started activity, an open screen, and neither pro mode nor a valid subscription.
        plans.findViewById(R.id.monthly_subscription).performClick();
        plans.findViewById(R.id.yearly_subscription).performClick();
        idle();
        assertNull(shadowOf(plans).getNextStartedActivity());
        assertFalse(plans.isFinishing());
        assertFalse(TermiusStorage.getInstance().isProModeActive());
        assertFalse(TermiusStorage.getInstance().isSubscriptionValid());
    }

    /** The Team page's button, then the manager's email sent from the team creation screen. */
    private TeamCreationActivity sendTeamInstructions(String email) throws InterruptedException {
        Activity plans = openPlans();
        ChoosePlansViewPager pager = (ChoosePlansViewPager) plans.findViewById(R.id.view_pager);
        // Index 1 is the Team page of the two-page adapter checked above; false jumps there
        // without a smooth scroll.
        pager.setCurrentItem(1, false);
        // The page's colours fade for 300 ms, then its buttons are shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.team_plan_button).getVisibility());
        plans.findViewById(R.id.team_plan_button).performClick();
        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals(TeamCreationActivity.class.getName(), next.getComponent().getClassName());

        TeamCreationActivity team = Robolectric.buildActivity(TeamCreationActivity.class, next).setup().get();
        idle();
        ((TextView) team.findViewById(R.id.managers_email_field)).setText(email);
        team.findViewById(R.id.send_invite_button).performClick();
        // Returns straight after the click because sending is asynchronous; callers poll for the
        // outcome.
        return team;
    }

    @Test
    public void teamCreationInstructionsAreMailedAndABadEmailIsRefused() throws Exception {
        // The server's outbox records each mail it sends as "address: subject", which the asserts
        // below compare.
        AccountServer server = TestAccounts.start(null);
        try {
            TestAccounts.register(server, TestAccounts.EMAIL, TestAccounts.PASSWORD);
            TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
            TeamCreationActivity team = sendTeamInstructions("manager@example.com");
            TestServers.waitFor(() -> team.getSupportFragmentManager().findFragmentById(R.id.container)
                    instanceof TeamInvitationSentFragment);
            assertEquals(Collections.singletonList("manager@example.com: team creation instructions"), server.outbox());

            // A malformed address must finish the screen with RESULT_CANCELED and a "Bad request"
            // toast. The outbox staying at one entry shows nothing was mailed for it.
            TeamCreationActivity refused = sendTeamInstructions("manager at example");
            TestServers.waitFor(refused::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
            assertEquals("Bad request", ShadowToast.getTextOfLatestToast());
            assertEquals(1, server.outbox().size());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running for
            // later tests.
            server.stop();
        }
    }
}
