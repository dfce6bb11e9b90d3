/*
 * Starts a local account server before each test and stops it after, then walks the app's own
 * screens to the registration form. It gets there either from the drawer through the account
 * screen and onboarding, or from the sync screen for a trial. Each step builds the next activity
 * from the intent the previous one recorded, because Robolectric records started activities
 * without launching them. The tests submit an email and password, then check the account the
 * server holds and the app's stored state. They look for three outcomes: signed in with keys, a
 * taken email leading to sign-in with the email filled in, and a trial sign-in that turns sync on.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.CryptoUtils;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;

import accountserver.AccountServer;

/** Registration against the account server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The server for the current test; a new one is started before each test.
     */
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = TestAccounts.start(null);
    }

    @After
    public void stopServer() {
        // Stopping after each test lets the next one start against a server with no accounts.
        server.stop();
    }

    /** Launcher, Account, the guest's AWS import row (108), the registration screen. */
    private static LoginActivity openRegistration() {
        // Robolectric builds the drawer activity; tapping its account entry starts the account
        // screen.
        SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        launcher.findViewById(R.id.nav_account).performClick();
        UserProfileActivity account = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        account.findViewById(R.id.importAWSLinLay).performClick();
        Intent onboarding = shadowOf(account).getNextStartedActivity();
        // The import row leads to onboarding first, which is asserted before going on.
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        // Onboarding goes straight on to registration, and the intent it records is used to build
        // the LoginActivity returned here.
        Intent registration = shadowOf(Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get())
                .getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, registration).setup().get();
    }

    /**
     * Puts the email and password into the two MaterialEditText fields; it neither submits nor
     * waits.
     */
    private static void fill(LoginActivity screen, String email, String password) {
        ((MaterialEditText) screen.findViewById(R.id.editTextLogin)).setText(email);
        ((MaterialEditText) screen.findViewById(R.id.editTextPassword)).setText(password);
    }

    @Test
    public void registrationMakesTheAccountAndSignsIn() throws Exception {
        LoginActivity registration = openRegistration();
        fill(registration, TestAccounts.EMAIL, TestAccounts.PASSWORD);
        // A strong password fills the strength bar's four parts.
        int filled = registration.getColor(R.color.alt_accent);
        // The strength bar updates after typing, so waitFor polls until the fourth segment's
        // background is the filled color. The cast assumes that background is a plain
        // ColorDrawable.
        TestServers.waitFor(() -> ((ColorDrawable) registration.findViewById(R.id.view4).getBackground()).getColor() == filled);
        registration.findViewById(R.id.login_button).performClick();
        // The registration screen finishes only once the account is made and the user is signed
        // in, so the server is checked only after that.
        TestServers.waitFor(registration::isFinishing);

        JsonObject account = server.account(TestAccounts.EMAIL);
        assertNotNull(account);
        // The server holds the password in the form CryptoUtils.encryptPassword gives, so the
        // expected value comes from the same function.
        assertEquals(CryptoUtils.encryptPassword(TestAccounts.PASSWORD), account.get("password").getAsString());
        // Settings reach the server after registration has returned, so the test waits for them
        // rather than checking at once.
        TestServers.waitFor(() -> server.account(TestAccounts.EMAIL).has("settings"));
        assertTrue(TermiusStorage.getInstance().isUserAuthorized());
        assertTrue(TermiusStorage.getInstance().getKeyStore().hasKeys());
    }

    @Test
    public void aTakenEmailLeadsToTheSignInWithTheEmail() throws Exception {
        // Registers the email first so that registering it again is refused as taken.
        TestAccounts.register(server, TestAccounts.EMAIL, TestAccounts.PASSWORD);
        LoginActivity registration = openRegistration();
        fill(registration, TestAccounts.EMAIL, "another password");
        registration.findViewById(R.id.login_button).performClick();
        String existing = registration.getString(R.string.existing_account);
        // Waits until the latest dialog exists and carries the existing_account title, since the
        // server's answer comes back off the main thread.
        TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && existing.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button switches the same activity to the sign-in fragment; the looper is
        // drained so the fragment is in place.
        taken.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment signIn = registration.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(signIn instanceof LoginFragment);
        MaterialEditText login = (MaterialEditText) signIn.getView().findViewById(R.id.editTextLogin);
        // The email typed for registration is carried over into the sign-in field, and the
        // already-have-an-account view is shown.
        assertEquals(TestAccounts.EMAIL, login.getText().toString());
        assertEquals(View.VISIBLE, signIn.getView().findViewById(R.id.alreadyHaveAnAccountView).getVisibility());
    }

    @Test
    public void theSyncSwitchRegistersATrialAndSignsIn() throws Exception {
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.findViewById(R.id.bottom_layout).performClick();
        // Tapping the bottom layout starts registration for a result, with the trial registration
        // action.
        Intent trial = shadowOf(sync).getNextStartedActivityForResult().intent;
        assertEquals("sa_action_registration_for_trial", trial.getAction());
        LoginActivity registration = Robolectric.buildActivity(LoginActivity.class, trial).setup().get();
        fill(registration, TestAccounts.EMAIL, TestAccounts.PASSWORD);
        registration.findViewById(R.id.login_button).performClick();
        TestServers.waitFor(registration::isFinishing);
        // Registration finishes with result code 2, and the server records the new account's user
        // type as trial.
        assertEquals(2, shadowOf(registration).getResultCode());
        assertEquals("trial", server.account(TestAccounts.EMAIL).get("user_type").getAsString());

        // Passing that result and its data back to the sync screen makes it start the trial
        // sign-in for a result.
        shadowOf(sync).receiveResult(trial, 2, shadowOf(registration).getResultIntent());
        Intent signIn = shadowOf(sync).getNextStartedActivityForResult().intent;
        TrialLoginActivity trialLogin = Robolectric.buildActivity(TrialLoginActivity.class, signIn).setup().get();
        TestServers.waitFor(trialLogin::isFinishing);
        // The trial sign-in finishes with code 1 and the user authorized. Feeding code 1 back
        // makes the sync screen finish.
        assertEquals(1, shadowOf(trialLogin).getResultCode());
        assertTrue(TermiusStorage.getInstance().isUserAuthorized());
        shadowOf(sync).receiveResult(signIn, 1, null);
        assertTrue(sync.isFinishing());
        // A freshly built sync screen must show its switch on, which shows that the sync setting
        // was stored and not only kept in the old screen.
        sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        assertTrue(((Switch) sync.findViewById(R.id.switch_sync)).isChecked());
    }
}
