/*
 * Robolectric tests of the account screen against a local account server from TestAccounts, which
 * has one account registered before each test and is stopped after it. openAccount builds the
 * launcher, taps its account entry and builds UserProfileActivity from the recorded intent. Tests
 * that need a signed-in state sign in first, then drive dialogs and follow-up activities. Their
 * checks read local storage, toasts and the server's own records. shown collects the visible text
 * so the screen and the drawer header are checked by content rather than by view ids.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.crypto.CryptoUtils;
import com.server.auditor.ssh.client.crypto.SecretKeyStore;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import accountserver.AccountServer;

/** The account screen, opened from the drawer's account entry, with the account server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AccountServer server;
    /**
     * Kept so tests can still read the drawer header after the account screen has opened.
     */
    private SshNavigationDrawerActivity launcher;

    @Before
    public void startServer() throws Exception {
        server = TestAccounts.start(null);
        // Registration alone leaves the device signed out, as the first test shows; the other
        // tests call signIn themselves.
        TestAccounts.register(server, TestAccounts.EMAIL, TestAccounts.PASSWORD);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Depth-first walk that adds the text of every visible TextView. A view that is not VISIBLE is
     * skipped together with its whole subtree, so text under a hidden parent never counts. Buttons
     * extend TextView, so their labels are collected too.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<String> shown(View view) {
        List<String> shown = new ArrayList<>();
        texts(view, shown);
        return shown;
    }

    /**
     * The drawer tap only records an intent, so the account activity is built from it by hand; the
     * final idle runs posted work before the asserts.
     */
    private UserProfileActivity openAccount() {
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        launcher.findViewById(R.id.nav_account).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        UserProfileActivity account = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return account;
    }

    @Test
    public void signedOutTheScreenAndTheDrawerHeaderSaySo() {
        UserProfileActivity account = openAccount();
        assertTrue(shown(account.getWindow().getDecorView()).contains(account.getString(R.string.profile_guest_title)));
        assertTrue(shown(launcher.findViewById(R.id.nav_header)).contains(account.getString(R.string.profile_guest_title)));
        // With no session, the change-password button is GONE rather than just disabled.
        assertEquals(View.GONE, account.findViewById(R.id.buttonChangePassword).getVisibility());
    }

    @Test
    public void signedInTheScreenAndTheHeaderShowTheAccountAndVerificationIsMailed() throws Exception {
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        UserProfileActivity account = openAccount();
        // The trial section title appears only after later work completes, so the test waits for
        // it before checking the expired and not-verified texts.
        TestServers.waitFor(() -> shown(account.getWindow().getDecorView())
                .contains(account.getString(R.string.premium_trial_section_title)));
        List<String> screen = shown(account.getWindow().getDecorView());
        assertTrue(screen.contains(account.getString(R.string.expired)));
        assertTrue(screen.contains(account.getString(R.string.not_verified)));
        assertTrue(shown(launcher.findViewById(R.id.nav_header)).contains(TestAccounts.EMAIL));

        account.findViewById(R.id.verifyEmailLayout).performClick();
        // Confirming the dialog sends the request; the wait ends once the server's outbox records
        // a verification message for the account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestServers.waitFor(() -> server.outbox().contains(TestAccounts.EMAIL + ": email verification"));
    }

    @Test
    public void theUsernameChangesWithThePassword() throws Exception {
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        UserProfileActivity account = openAccount();
        account.findViewById(R.id.buttonChangeUsername).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.emailEditTextDialog)).setText("ann.new@example.com");
        ((EditText) dialog.findViewById(R.id.passwordEditTextDialog)).setText(TestAccounts.PASSWORD);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored username changes only after the server accepts. Afterwards the old address
        // has no account on the server, and the new one starts unverified.
        TestServers.waitFor(() -> "ann.new@example.com".equals(TermiusStorage.getInstance().getUsername()));
        assertEquals(account.getString(R.string.username_change_succes), ShadowToast.getTextOfLatestToast());
        assertNull(server.account(TestAccounts.EMAIL));
        assertFalse(server.account("ann.new@example.com").get("email_verified").getAsBoolean());
    }

    @Test
    public void aWrongPasswordKeepsTheUsername() throws Exception {
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        UserProfileActivity account = openAccount();
        account.findViewById(R.id.buttonChangeUsername).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.emailEditTextDialog)).setText("ann.new@example.com");
        ((EditText) dialog.findViewById(R.id.passwordEditTextDialog)).setText("not it");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong password yields a toast, and both the local username and the server's email stay
        // the same.
        TestServers.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The password is not right.", ShadowToast.getTextOfLatestToast());
        assertEquals(TestAccounts.EMAIL, TermiusStorage.getInstance().getUsername());
        assertEquals(TestAccounts.EMAIL, server.account(TestAccounts.EMAIL).get("email").getAsString());
    }

    @Test
    public void thePasswordChangesAndTheKeysAreMadeAgain() throws Exception {
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        // The encryption key is read before the change so the rekeying can be compared afterwards.
        byte[] oldKey = TermiusStorage.getInstance().getKeyStore().loadKey(SecretKeyStore.KeyType.ENCRIPTION);
        UserProfileActivity account = openAccount();
        account.findViewById(R.id.buttonChangePassword).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        ((EditText) change.findViewById(R.id.current_password)).setText(TestAccounts.PASSWORD);
        ((EditText) change.findViewById(R.id.new_password)).setText("a new long passphrase");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("a new long passphrase");
        change.findViewById(R.id.change_password_button).performClick();
        // The change activity finishes when the change is done. The server then holds
        // CryptoUtils.encryptPassword of the new passphrase, and the local encryption key differs
        // from the old one.
        TestServers.waitFor(change::isFinishing);
        assertEquals(CryptoUtils.encryptPassword("a new long passphrase"),
                server.account(TestAccounts.EMAIL).get("password").getAsString());
        assertFalse(Arrays.equals(oldKey, TermiusStorage.getInstance().getKeyStore().loadKey(SecretKeyStore.KeyType.ENCRIPTION)));
    }

    @Test
    public void theAccountRowOpensTheAccountsWebPage() throws Exception {
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        UserProfileActivity account = openAccount();
        account.findViewById(R.id.link_to_account).performClick();
        Intent page = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The view intent carries the signed-in email as the page's email query parameter.
        assertEquals(TestAccounts.EMAIL, page.getData().getQueryParameter("email"));
    }

    @Test
    public void logoutWipesTheAccountAndShowsTheSignIn() throws Exception {
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        UserProfileActivity account = openAccount();
        account.findViewById(R.id.buttonLogout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation only starts the logout; idling and then waiting on isFinishing covers
        // any work finished later.
        shadowOf(Looper.getMainLooper()).idle();
        TestServers.waitFor(account::isFinishing);
        assertLoggedOutTo(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void logoutWithUnsyncedDataGoesThroughItsScreen() throws Exception {
        TestAccounts.signIn(TestAccounts.EMAIL, TestAccounts.PASSWORD);
        // A local host added after sign-in makes logout go through UnsyncedLogoutActivity, started
        // for a result, instead of logging out at once.
        App.getInstance().getHostsManager().addHost(new Host("db.example", "db", new SshProperties(), null, null, null, false));
        UserProfileActivity account = openAccount();
        account.findViewById(R.id.buttonLogout).performClick();
        Intent intent = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(UnsyncedLogoutActivity.class.getName(), intent.getComponent().getClassName());
        UnsyncedLogoutActivity unsynced = Robolectric.buildActivity(UnsyncedLogoutActivity.class, intent).setup().get();
        unsynced.findViewById(R.id.logout_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestServers.waitFor(unsynced::isFinishing);
        assertLoggedOutTo(shadowOf(unsynced).getNextStartedActivity());
        // Logging out from the unsynced screen also deletes that local host.
        assertTrue(App.getInstance().getHostsDBAdapter().getFullItemsList().isEmpty());
    }

    /** The account is gone from the device, and the launcher is told to show the sign-in. */
    private void assertLoggedOutTo(Intent next) {
        // Signed out means not authorized, no API key and an empty key store. The launcher rebuilt
        // from the VIEW_LOGIN_FRAGMENT intent then starts LoginActivity with action
        // sa_action_login.
        TermiusStorage storage = TermiusStorage.getInstance();
        assertFalse(storage.isUserAuthorized());
        assertNull(storage.getApiKey());
        assertFalse(storage.getKeyStore().hasKeys());
        assertEquals("VIEW_LOGIN_FRAGMENT", next.getAction());
        SshNavigationDrawerActivity relaunched = Robolectric.buildActivity(SshNavigationDrawerActivity.class, next).setup().get();
        Intent signIn = shadowOf(relaunched).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("sa_action_login", signIn.getAction());
    }
}
