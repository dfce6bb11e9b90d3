package com.server.auditor.ssh.client.synchronization;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.crypto.CryptoUtils;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import accountserver.AccountServer;

/** The account server's replacement for the tests, and accounts on it. */
public final class TestAccounts {

    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "correct horse battery staple";

    private TestAccounts() {
    }

    /** Starts the replacement on 127.0.0.1 and points the app's setting at it. */
    public static AccountServer start(String minimalVersion) throws IOException {
        AccountServer server = AccountServer.start(0, minimalVersion, null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RetrofitHelper.SERVER_URL_KEY, server.url()).apply();
        return server;
    }

    /** Makes the account on the server, with the password as the app sends it. */
    public static void register(AccountServer server, String email, String password) throws IOException {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", CryptoUtils.encryptPassword(password));
        user.addProperty("passwordConfirmation", CryptoUtils.encryptPassword(password));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "api/v4/signup/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(user.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 201) {
            throw new IOException("not registered: " + connection.getResponseCode());
        }
    }

    /** The sign-in screen as the sync panel and the account screen open it. */
    public static LoginActivity openSignIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("sa_action_login");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Signs in through the sign-in screen and waits until it has closed (keys made). */
    public static void signIn(String email, String password) throws InterruptedException {
        LoginActivity login = openSignIn();
        ((TextView) login.findViewById(R.id.editTextLogin)).setText(email);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        TestServers.waitFor(login::isFinishing);
        shadowOf(login).getResultCode();
    }
}
