package com.server.auditor.ssh.client.fragments.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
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

import accountserver.AccountServer;

/** Sign-in against the account server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = TestAccounts.start(null);
        TestAccounts.register(server, TestAccounts.EMAIL, TestAccounts.PASSWORD);
    }

    @After
    public void stopServer() {
        server.stop();
    }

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
        Intent onboarding = shadowOf(account).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        Activity router = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        Intent signIn = shadowOf(router).getNextStartedActivity();
        assertEquals("sa_action_login", signIn.getAction());

        LoginActivity login = submit(Robolectric.buildActivity(LoginActivity.class, signIn).setup().get(),
                TestAccounts.EMAIL, TestAccounts.PASSWORD);
        TestServers.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(login).getResultCode());
        TermiusStorage storage = TermiusStorage.getInstance();
        assertTrue(storage.isUserAuthorized());
        assertEquals(TestAccounts.EMAIL, storage.getUsername());
        assertTrue(storage.getKeyStore().hasKeys());
        assertEquals(storage.getApiKey().getUsername(), TestAccounts.EMAIL);
    }

    @Test
    public void aWrongPasswordAndAnUnknownAccountAreTold() throws Exception {
        LoginActivity login = submit(TestAccounts.openSignIn(), TestAccounts.EMAIL, "wrong");
        MaterialEditText loginField = (MaterialEditText) login.findViewById(R.id.editTextLogin);
        TestServers.waitFor(() -> loginField.getError() != null);
        assertEquals(login.getString(R.string.error_wrong_login_password), loginField.getError().toString());

        loginField.setError(null);
        submit(login, "nobody@example.com", TestAccounts.PASSWORD);
        TestServers.waitFor(() -> loginField.getError() != null);
        assertEquals("There is no account with this email.", loginField.getError().toString());
        assertFalse(TermiusStorage.getInstance().isUserAuthorized());
    }
}
