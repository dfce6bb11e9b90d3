package com.server.auditor.ssh.client.fragments.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign-in screen that the plan purchase and the sync panel open, answered by the
 * account-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Runs the main looper until the condition holds (background work posts back to it). */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void signInIsRefusedByTheAccountServerStandIn() throws Exception {
        Intent intent = new Intent(Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get(), LoginActivity.class);
        intent.setAction("sa_action_login");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialEditText login = (MaterialEditText) activity.findViewById(R.id.editTextLogin);
        MaterialEditText password = (MaterialEditText) activity.findViewById(R.id.editTextPassword);
        login.setText("user@example.com");
        password.setText("any password");

        activity.findViewById(R.id.login_button).performClick();
        String refusal = activity.getString(R.string.sign_in_not_available);
        idleUntil(() -> login.getError() != null);
        assertEquals(refusal, login.getError().toString());
        assertEquals(refusal, password.getError().toString());
        assertFalse(TermiusStorage.getInstance().isUserAuthorized());
    }
}
