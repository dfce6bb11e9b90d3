/*
 * Tests the app's start screen, the navigation drawer activity. Covered here: its first section
 * and title, switching sections from the drawer and by Ctrl hotkeys, the hotkey hint under the
 * Ctrl+Shift setting, drawer locking through a FlagHolder posted on the app event bus, the timeout
 * event and background flag when the app leaves the foreground, and two account dialogs. Those two
 * tests use a local account server: one restores deleted encryption keys after the password
 * prompt, the other logs out a device whose API key the server no longer knows.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.SecretKeyStore;
import com.server.auditor.ssh.client.events.connections.ClosingTimeoutEvent;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.TestAccounts;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

/** The program's start: the drawer activity, its sections, hotkeys and the navigation flag. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Builds a key-up event with the Ctrl meta state; the hotkeys are checked on key up.
     */
    private static KeyEvent ctrlUp(int keyCode) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_CTRL_ON);
    }

    private static String title(SshNavigationDrawerActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void startsOnHostsAndSwitchesSectionsFromTheDrawer() {
        ActivityController<SshNavigationDrawerActivity> launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        SshNavigationDrawerActivity activity = launcher.get();
        // The drawer starts on Hosts, and one setup raises the rating launch counter to 1.
        assertEquals("Hosts", title(activity));
        assertEquals("Known hosts", ((TextView) activity.findViewById(R.id.nav_known_hosts)).getText().toString());
        assertEquals(1, TermiusStorage.getInstance().getPreferences()
                .getInt("com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count", 0));

        activity.findViewById(R.id.nav_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the History drawer item changes both the current section and the toolbar title.
        assertEquals(SshNavigationDrawerActivity.Section.History, activity.getCurrentSection());
        assertEquals("History", title(activity));
        launcher.pause().stop().destroy();
    }

    @Test
    public void hotkeysOpenSectionsAndTheHint() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // Ctrl+1 is consumed and opens Terminals, and a toast names the switch; Ctrl+0 returns to
        // Hosts.
        assertTrue(activity.dispatchKeyEvent(ctrlUp(KeyEvent.KEYCODE_1)));
        assertEquals("Terminals", title(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Switch to Terminals", ShadowToast.getTextOfLatestToast());

        assertTrue(activity.dispatchKeyEvent(ctrlUp(KeyEvent.KEYCODE_0)));
        assertEquals("Hosts", title(activity));
        // The same key without Ctrl is not consumed.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1)));

        // Under the "ctrl_shift" setting, Ctrl+/ alone is ignored, and only Ctrl+Shift+/ opens the
        // hint dialog, which shows the chosen modifiers.
        TermiusStorage.getInstance().getPreferences().edit().putString("hotkeys_settings", "ctrl_shift").apply();
        assertFalse(activity.dispatchKeyEvent(ctrlUp(KeyEvent.KEYCODE_SLASH)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SLASH, 0,
                KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON)));
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CTRL+SHIFT", ((TextView) hint.findViewById(R.id.hotkey_meta_1)).getText().toString());
    }

    @Test
    public void editorsLockTheDrawerThroughTheBusFlag() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // A FlagHolder with false locks the drawer closed; one with true unlocks it again.
        EventBus.getInstance().post(new FlagHolder(false));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(android.view.Gravity.START));
        EventBus.getInstance().post(new FlagHolder(true));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(android.view.Gravity.START));
    }

    public static class TimeoutListener {
        ClosingTimeoutEvent event;

        @Subscribe
        public void onTimeout(ClosingTimeoutEvent event) {
            this.event = event;
        }
    }

    @Test
    public void leavingTheForegroundIsReportedAndClearedOnReturn() {
        // The closing time is stored in seconds as text; "30" comes back in the event as 30_000
        // milliseconds.
        TermiusStorage.getInstance().getPreferences().edit().putString("timeClosing", "30").apply();
        TimeoutListener listener = new TimeoutListener();
        EventBus.getInstance().register(listener);
        ActivityController<SshNavigationDrawerActivity> controller =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        try {
            PowerManager power = (PowerManager) controller.get().getSystemService(Context.POWER_SERVICE);
            // With the screen not interactive, stopping the activity posts the timeout event and
            // sets the background flag.
            shadowOf(power).setIsInteractive(false);
            controller.pause().stop();
            assertNotNull(listener.event);
            assertEquals(30_000L, listener.event.timeout);
            assertTrue(TermiusStorage.getInstance().getPreferences().getBoolean("is_app_goes_from_bg", false));

            controller.start().resume();
            // The default here is true, so the assertion only passes if the flag was actually
            // stored as false on return.
            assertFalse(TermiusStorage.getInstance().getPreferences().getBoolean("is_app_goes_from_bg", true));
        } finally {
            EventBus.getInstance().unregister(listener);
        }
    }

    @Test
    public void aSignedInAccountWithoutKeysIsAskedForItsPasswordAndGetsThem() throws Exception {
        AccountServer server = TestAccounts.start(null);
        try {
            TestAccounts.register(server, TestAccounts.EMAIL, TestAccounts.PASSWORD);
            TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
            SecretKeyStore keys = TermiusStorage.getInstance().getKeyStore();
            // The key is saved before both keys are deleted, so the restored key can be compared
            // byte for byte.
            byte[] key = keys.loadKey(SecretKeyStore.KeyType.ENCRIPTION);
            keys.deleteKey(SecretKeyStore.KeyType.ENCRIPTION);
            keys.deleteKey(SecretKeyStore.KeyType.HMAC);

            // Setting up the launcher with a signed-in account but no keys shows the account
            // password prompt; submitting the right password fetches the keys again.
            Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Account password", shadowOf(prompt).getTitle().toString());
            ((EditText) shadowOf(prompt).getView()).setText(TestAccounts.PASSWORD);
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestServers.waitFor(keys::hasKeys);
            assertTrue(java.util.Arrays.equals(key, keys.loadKey(SecretKeyStore.KeyType.ENCRIPTION)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDeviceSignedOutByTheServerIsAskedAndLogsOut() throws Exception {
        AccountServer server = TestAccounts.start(null);
        try {
            TestAccounts.register(server, TestAccounts.EMAIL, TestAccounts.PASSWORD);
            TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
            // Another device changed the password: this device's key is no longer known.
            TermiusStorage.getInstance().setApiKey(new ApiKey(TestAccounts.EMAIL, "a key the server dropped"));
            // A profile request made with the unknown key sets unauthorized_request, which the
            // launcher checks when it is created.
            App.getInstance().getSyncServiceHelper().getUserProfile();
            TestServers.waitFor(() -> TermiusStorage.getInstance().getPreferences().getBoolean("unauthorized_request", false));

            SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Signed out", shadowOf(question).getTitle().toString());
            // Confirming the dialog signs the user out and starts the login screen through the
            // VIEW_LOGIN_FRAGMENT action.
            question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestServers.waitFor(() -> !TermiusStorage.getInstance().isUserAuthorized());
            assertEquals("VIEW_LOGIN_FRAGMENT", shadowOf(launcher).getNextStartedActivity().getAction());
        } finally {
            server.stop();
        }
    }
}
