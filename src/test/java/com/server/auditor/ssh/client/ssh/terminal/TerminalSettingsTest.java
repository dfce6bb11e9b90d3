/*
 * Tests set a preference or a host value, open a session in the terminal screen, and check what
 * the terminal then does. The effects checked are the byte sent for a key, colours and text size,
 * bell feedback, and sessions closed after time in the background. connected opens a host and
 * waits for its session, and localHost gives an unsaved local shell, so most tests need no server.
 * Preferences are written before the session starts, except in the bell test, which flips the
 * setting on a live session. Robolectric shadows of the vibrator, tone generator, power manager
 * and notification manager let their effects be read back.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.ColorDrawable;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

import java.net.ServerSocket;
import java.time.Duration;

/** The settings and host values the terminal follows: backspace, scheme and font, bell, background timeout. */
@RunWith(RobolectricTestRunner.class)
public class TerminalSettingsTest {

    /**
     * Set only by the test that needs an SSH server.
     */
    private SshServer sshServer;
    /**
     * Set only by the test that needs a Telnet server.
     */
    private ServerSocket telnetServer;

    @After
    public void tearDown() throws Exception {
        // Sessions are closed before either server.
        SessionManager.getInstance().disconnectAllSessions();
        if (sshServer != null) sshServer.stop(true);
        if (telnetServer != null) telnetServer.close();
    }

    private static Host localHost() {
        // Runs the device shell at /system/bin/sh.
        return new Host("", "Local Terminal", new LocalProperties("/system/bin/sh"));
    }

    /**
     * Opens the host and returns its view once the session reports connected.
     */
    private static TerminalView connected(Host host) throws InterruptedException {
        TerminalView view = TerminalTest.view(TerminalTest.connect(host));
        waitFor(() -> view.getSession().isConnected());
        return view;
    }

    @Test
    public void backspaceSendsCtrlHForAHostSavedWithIt() throws Exception {
        telnetServer = TestServers.startTelnet();
        TelnetProperties telnet = new TelnetProperties();
        telnet.setPort(telnetServer.getLocalPort());
        // The last constructor argument true is the host value this test checks. The host is read
        // back from the database before connecting.
        long id = App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", null, null, telnet, null, null, true));
        TerminalView view = connected(App.getInstance().getHostsDBAdapter().getApplicationModel(id));
        TerminalTest.startCat(view);
        // Delete is pressed as a key event rather than typed text, so the host's backspace mode
        // decides the byte sent. Enter then completes the line.
        view.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        TerminalTest.type(view, "\r");
        // ^H on screen means Delete sent Ctrl-H.
        waitFor(() -> TerminalTest.shows(view, "^H"));
    }

    @Test
    public void hostWithoutItsOwnSchemeAndFontSizeTakesTheSettings() throws Exception {
        // The host has no scheme or font size of its own, so these preference values must be used.
        TermiusStorage.getInstance().getPreferences().edit().putString("color_scheme_settings", "Solarized Light")
                .putString("fontSize", "14").apply();
        TerminalView view = connected(localHost());
        assertEquals("Solarized Light", view.getSession().getTerminal().getColorScheme().getName());
        // The view's background must carry the scheme's background colour.
        assertEquals(0xFFFDF6E3, ((ColorDrawable) view.getBackground()).getColor());
        // The text size must be within 0.01 of the preference's 14.
        assertEquals(14, view.getTextSize(), 0.01);
    }

    @Test
    public void bellVibratesAndBeepsAsTheBellSettingsSay() throws Exception {
        // The bell is turned off before the session starts.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("bell_settings", false).apply();
        TerminalView view = connected(localHost());
        Vibrator vibrator = view.getContext().getSystemService(Vibrator.class);
        // printf '\a' rings the bell, and the empty quote pair keeps the typed line from matching
        // the output waited for.
        TerminalTest.type(view, "printf '\\a'; echo o''ff\r");
        waitFor(() -> TerminalTest.shows(view, "off"));
        assertFalse(shadowOf(vibrator).isVibrating());
        // With the bell off, there is neither vibration nor a tone.
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());

        // The setting is turned on while the session is open, and the next bell follows it.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("bell_settings", true).apply();
        TerminalTest.type(view, "printf '\\a'; echo o''n\r");
        waitFor(() -> TerminalTest.shows(view, "on"));
        assertTrue(shadowOf(vibrator).isVibrating());
        // The first tone played must be the beep tone.
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
    }

    @Test
    public void remoteSessionsCloseAfterTheBackgroundTimeoutAndTheNotificationListsTheOpenOnes() throws Exception {
        // Sets a background timeout of 30. The background idle periods below, 20 and 31 seconds,
        // fall on either side of it.
        TermiusStorage.getInstance().getPreferences().edit().putString("timeClosing", "30").apply();
        sshServer = TestServers.startSsh();
        ActivityController<SshNavigationDrawerActivity> controller = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        SshNavigationDrawerActivity launcher = controller.get();
        TerminalConnectionManager.startTerminalSession(launcher, localHost());
        // One local session and one SSH session, both started from the launcher.
        TerminalConnectionManager.startTerminalSession(launcher, TerminalTest.saveSshHost(sshServer.getPort(), TestServers.PASSWORD));
        NotificationManager notifications = launcher.getSystemService(NotificationManager.class);
        // The first notification sums up the open sessions: a count in the title and the aliases
        // in the text.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("2 sessions open", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Local Terminal, test box", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The screen goes off: the app is in the background; back in time, nothing closes.
        shadowOf(launcher.getSystemService(PowerManager.class)).setIsInteractive(false);
        controller.pause().stop();
        // 20 seconds in the background is less than the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After coming back before the timeout, 60 seconds in the foreground must close nothing.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(2, SessionManager.getInstance().getTerminalSessionIds().size());

        controller.pause().stop();
        // 31 seconds in the background passes the 30, so the remote session closes and the local
        // one stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, SessionManager.getInstance().getTerminalSessionIds().size());
        notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification now counts only the remaining local session.
        assertEquals("1 session open", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Local Terminal", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
