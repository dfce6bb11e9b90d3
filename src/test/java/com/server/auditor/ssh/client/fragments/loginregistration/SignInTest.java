/*
 * Runs each test against a fresh local account server holding one registered account. It opens the
 * sign-in form, fills it and taps the login button through submit. Because the server answers off
 * the main thread, each test then waits on the screen: for a field error, a dialog, a started
 * activity or the activity finishing. The cases are a sign-in reached from the account screen, a
 * wrong password, an unknown email, a one-time code, an app below the server's minimal version, a
 * password reset, and a team member choosing to delete local data. Success is judged by
 * TermiusStorage being authorized and holding keys.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import accountserver.AccountServer;

/** Sign-in against the account server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The server for the current test, replaced in one test by one started differently.
     */
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = TestAccounts.start(null);
        // Every test starts with this account already on the server.
        TestAccounts.register(server, TestAccounts.EMAIL, TestAccounts.PASSWORD);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Fills both fields and taps login, then returns the same activity so a call can be chained.
     * It does not wait for the server's answer.
     */
    private static LoginActivity submit(LoginActivity login, String email, String password) {
        ((MaterialEditText) login.findViewById(R.id.editTextLogin)).setText(email);
        ((MaterialEditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void signInFromTheAccountScreenStoresTheAccountAndItsKeys() throws Exception {
        SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        launcher.findViewById(R.id.nav_account).performClick();
        UserProfileActivity account = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Signed out, the sync row asks to sign in.
        account.findViewById(R.id.syncLinLay).performClick();
        // Signed out, the sync row routes through onboarding, which is asserted before its own
        // recorded intent is used.
        Intent onboarding = shadowOf(account).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        Activity router = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        Intent signIn = shadowOf(router).getNextStartedActivity();
        // Onboarding forwards to the login screen with the plain sign-in action.
        assertEquals("sa_action_login", signIn.getAction());

        LoginActivity login = submit(Robolectric.buildActivity(LoginActivity.class, signIn).setup().get(),
                TestAccounts.EMAIL, TestAccounts.PASSWORD);
        TestServers.waitFor(login::isFinishing);
        // A finished sign-in returns RESULT_FIRST_USER to its caller.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(login).getResultCode());
        TermiusStorage storage = TermiusStorage.getInstance();
        assertTrue(storage.isUserAuthorized());
        assertEquals(TestAccounts.EMAIL, storage.getUsername());
        assertTrue(storage.getKeyStore().hasKeys());
        // The stored API key belongs to the signed-in email.
        assertEquals(storage.getApiKey().getUsername(), TestAccounts.EMAIL);
    }

    @Test
    public void aWrongPasswordAndAnUnknownAccountAreTold() throws Exception {
        LoginActivity login = submit(TestAccounts.openSignIn(), TestAccounts.EMAIL, "wrong");
        MaterialEditText loginField = (MaterialEditText) login.findViewById(R.id.editTextLogin);
        // The error is set only when the server's answer arrives, so the test polls for it.
        TestServers.waitFor(() -> loginField.getError() != null);
        assertEquals(login.getString(R.string.error_wrong_login_password), loginField.getError().toString());

        // Clearing the error makes the next wait see the new error rather than the one left from
        // the wrong password.
        loginField.setError(null);
        submit(login, "nobody@example.com", TestAccounts.PASSWORD);
        TestServers.waitFor(() -> loginField.getError() != null);
        assertEquals("There is no account with this email.", loginField.getError().toString());
        assertFalse(TermiusStorage.getInstance().isUserAuthorized());
    }

    @Test
    public void anAccountWithAOneTimeCodeAsksForItAndRefusesAWrongOne() throws Exception {
        // The server now asks this account for the one-time code 424242 after the password.
        server.setOneTimeCode(TestAccounts.EMAIL, "424242");
        LoginActivity login = submit(TestAccounts.openSignIn(), TestAccounts.EMAIL, TestAccounts.PASSWORD);
        // The code prompt is recognized as the latest dialog whose custom view is an EditText.
        TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = (EditText) shadowOf(codeDialog).getView();
        code.setText("111111");
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong code puts an error on the code field and leaves the user signed out. The same
        // dialog's field and button are then used for the right code.
        TestServers.waitFor(() -> code.getError() != null);
        assertEquals("The code is not valid.", code.getError().toString());
        assertFalse(TermiusStorage.getInstance().isUserAuthorized());

        code.setText("424242");
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(login::isFinishing);
        assertTrue(TermiusStorage.getInstance().isUserAuthorized());
    }

    @Test
    public void anAppBelowTheServersMinimalVersionIsToldSo() throws Exception {
        // Replaces the running server with one started with 99.0 as its minimal app version, so
        // the app's own version is below it.
        server.stop();
        server = TestAccounts.start("99.0");
        LoginActivity login = submit(TestAccounts.openSignIn(), TestAccounts.EMAIL, TestAccounts.PASSWORD);
        MaterialEditText password = (MaterialEditText) login.findViewById(R.id.editTextPassword);
        TestServers.waitFor(() -> password.getError() != null);
        // The refusal appears as an error on the password field, not on the email field.
        assertTrue(password.getError().toString().contains("no longer supported"));
        assertFalse(TermiusStorage.getInstance().isUserAuthorized());
    }

    @Test
    public void forgotPasswordMailsTheResetInstructions() throws Exception {
        LoginActivity login = TestAccounts.openSignIn();
        // The forgot-password button opens a dialog whose text field takes the email.
        login.findViewById(R.id.buttonForgotPassword).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialog)).setText(TestAccounts.EMAIL);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.toast_password_reset_instructions), ShadowToast.getTextOfLatestToast());
        // The server's outbox holds exactly one message, formed as the email followed by ":
        // password reset".
        assertEquals(Collections.singletonList(TestAccounts.EMAIL + ": password reset"), server.outbox());
    }

    @Test
    public void aTeamMemberWithUnsyncedDataChoosesToDeleteItFromTheDevice() throws Exception {
        // Makes the account a member of the team "Ops" before sign-in.
        server.setTeam(TestAccounts.EMAIL, "Ops", "owner@example.com");
        // A local host added while signed out, so there is unsynced data on the device when the
        // team member signs in.
        App.getInstance().getHostsManager().addHost(new Host("guest.example", "guest host", new SshProperties(), null, null, null, false));
        LoginActivity login = submit(TestAccounts.openSignIn(), TestAccounts.EMAIL, TestAccounts.PASSWORD);
        // The team choice screen is started for a result only after the server answers, so the
        // test polls for it before taking it.
        TestServers.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent choice = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(TeamLoginActivity.class.getName(), choice.getComponent().getClassName());
        TeamLoginActivity team = Robolectric.buildActivity(TeamLoginActivity.class, choice).setup().get();
        // Deleting data asks for confirmation in an androidx AlertDialog, unlike the framework
        // dialogs read through ShadowAlertDialog elsewhere.
        team.findViewById(R.id.delete_data_from_device).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming finishes the choice screen with result code -32.
        assertEquals(-32, shadowOf(team).getResultCode());

        // Passing -32 back to the login screen completes the sign-in. getFullItemsList then shows
        // the host table empty, including rows merely marked deleted.
        shadowOf(login).receiveResult(choice, -32, null);
        TestServers.waitFor(login::isFinishing);
        assertTrue(TermiusStorage.getInstance().isUserAuthorized());
        assertTrue(App.getInstance().getHostsDBAdapter().getFullItemsList().isEmpty());
    }
}
