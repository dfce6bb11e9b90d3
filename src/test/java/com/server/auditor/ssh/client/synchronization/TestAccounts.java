package com.server.auditor.ssh.client.synchronization;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.CryptoUtils;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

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

    /**
     * Starts the replacement over a data file in folder holding the test account with a paid
     * plan: the account is registered, then the test writes the plan into the server's file.
     */
    public static AccountServer startPaid(File folder) throws IOException {
        File data = new File(folder, "accounts.json");
        AccountServer server = AccountServer.start(0, null, data);
        register(server, EMAIL, PASSWORD);
        server.stop();
        JsonObject saved = new JsonParser().parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        saved.getAsJsonObject("accounts").getAsJsonObject(EMAIL).addProperty("paid_until", System.currentTimeMillis() + 86400000L * 300);
        Files.write(data.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
        server = AccountServer.start(0, null, data);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RetrofitHelper.SERVER_URL_KEY, server.url()).apply();
        return server;
    }

    /** One device's app state: its database and its preferences (settings and secrets). */
    public static final class Device {
        private byte[] database;
        private final List<Map<String, ?>> preferences = new ArrayList<>();

        /** The app's state now. */
        public static Device save() throws IOException, InterruptedException {
            Device device = new Device();
            closed(() -> device.database = Files.readAllBytes(databaseFile().toPath()));
            for (SharedPreferences store : stores()) {
                device.preferences.add(new HashMap<>(store.getAll()));
            }
            return device;
        }

        /** A new install's state, but for the setting naming the server. */
        public static void fresh() throws IOException, InterruptedException {
            SharedPreferences settings = stores().get(0);
            String server = settings.getString(RetrofitHelper.SERVER_URL_KEY, null);
            closed(() -> RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.DATABASE_NAME));
            for (SharedPreferences store : stores()) {
                store.edit().clear().commit();
            }
            settings.edit().putString(RetrofitHelper.SERVER_URL_KEY, server).commit();
        }

        /** Puts this state back. */
        public void restore() throws IOException, InterruptedException {
            closed(() -> {
                // A new file: a query begun on the old one goes on reading that.
                RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.DATABASE_NAME);
                Files.write(databaseFile().toPath(), database);
            });
            List<SharedPreferences> stores = stores();
            for (int i = 0; i < stores.size(); i++) {
                SharedPreferences.Editor editor = stores.get(i).edit().clear();
                for (Map.Entry<String, ?> entry : preferences.get(i).entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
                    else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
                    else if (value instanceof Long) editor.putLong(entry.getKey(), (Long) value);
                    else if (value instanceof Float) editor.putFloat(entry.getKey(), (Float) value);
                    else editor.putString(entry.getKey(), String.valueOf(value));
                }
                editor.commit();
            }
        }

        private interface FileWork {
            void run() throws IOException;
        }

        /**
         * Waits until no loader runs (screens left open, by this test or an earlier one, reload
         * their lists from the database when a sync ends), then closes the database and works on
         * its file holding the helper's lock, so that a loader starting meanwhile cannot open it.
         */
        private static void closed(FileWork work) throws IOException, InterruptedException {
            ThreadPoolExecutor loaders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            TestServers.waitFor(() -> loaders.getActiveCount() == 0);
            DatabaseHelper helper = App.getInstance().getDatabaseHelper();
            synchronized (helper) {
                helper.close();
                work.run();
            }
        }

        private static File databaseFile() {
            return RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DATABASE_NAME);
        }

        private static List<SharedPreferences> stores() {
            return Arrays.asList(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()),
                    TermiusStorage.getInstance().getKeyValueStorage().getPreferences());
        }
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
