/*
 * Opens the terminal settings' shortcuts screen from the launcher, the way a user reaches it, and
 * checks what it shows against the shortcuts table, read straight through the app's database
 * adapter. Helpers store rows with an explicit order and read them back as text. They also lay out
 * lists to reach row views, and work the create dialog's key grid and four slots by key label. The
 * tests cover listing order, delete with undo, reordering by drag, restoring defaults, the promo
 * image in pro mode, and saving or cancelling the dialog. The last test shows a saved shortcut's
 * key in a running terminal's keys row, sending its bytes to the server.
 */
package com.server.auditor.ssh.client.shortcuts;

import static com.server.auditor.ssh.client.ssh.terminal.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.ManageShortcutsActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.SettingsHostFragment;
import com.server.auditor.ssh.client.settings.SettingsPreferenceFragment;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalTest;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyDefinitions;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The terminal settings' shortcuts screen, its create dialog, and the keys row that shows them. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    /**
     * The three default rows as both stored() and listed() render them: keys joined by two spaces,
     * and rows in List.toString form inside brackets.
     */
    private static final String DEFAULTS = "[ESC  CTRL  ALT  TAB, ←  ↑  ↓  →, HOME  END  PGUP  PGDN]";

    private SshServer sshServer;

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().disconnectAllSessions();
        // Only the last test starts a server, so the field stays null in the others.
        if (sshServer != null) sshServer.stop(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the shortcuts table in their order, each its keys. */
    private static String stored() {
        // Rows come in the order getItemList(null) returns them, which the tests take as the
        // stored order. Keys are joined by two spaces so the result compares directly with
        // DEFAULTS.
        List<String> rows = new ArrayList<>();
        for (ShortcutsTrainDBModel model : App.getInstance().getShortcutsTrainDBAdapter().getItemList(null)) {
            rows.add(String.join("  ", model.getShortcuts()));
        }
        return rows.toString();
    }

    /**
     * A lower order lists first: storedShortcutsAreListedInTheirOrder stores 100 before 0 and
     * expects the order-0 row on top.
     */
    private static void store(double order, String... keys) {
        App.getInstance().getShortcutsTrainDBAdapter().add(new ShortcutsTrainDBModel(keys, order));
    }

    /** Launcher, its Settings entry, the terminal settings' Shortcuts row: the screen it opens. */
    private static ManageShortcutsActivity openShortcuts(SshNavigationDrawerActivity launcher) {
        // The settings list is a RecyclerView that Robolectric does not lay out. It is measured at
        // 1000x8000 so enough rows are bound for the Shortcuts row to be a child, then every child
        // whose title matches is clicked.
        launcher.findViewById(R.id.nav_settings).performClick();
        idle();
        SettingsHostFragment host = (SettingsHostFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        RecyclerView list = ((SettingsPreferenceFragment) host.getChildFragmentManager().getFragments().get(0)).getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            if (title != null && launcher.getString(R.string.shortcuts_title).contentEquals(title.getText())) {
                list.getChildAt(i).performClick();
            }
        }
        // The click only records an intent; the test builds the screen from it, then idles so the
        // list loads.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ManageShortcutsActivity.class.getName(), intent.getComponent().getClassName());
        ManageShortcutsActivity screen = Robolectric.buildActivity(ManageShortcutsActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Builds a fresh launcher for tests that do not need an existing one.
     */
    private static ManageShortcutsActivity openShortcuts() {
        return openShortcuts(Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get());
    }

    private static RecyclerView list(ManageShortcutsActivity screen) {
        return screen.findViewById(R.id.shortcuts_recycler);
    }

    /** The rows the screen lists, each its keys. */
    private static String listed(ManageShortcutsActivity screen) {
        // Idling first applies pending adapter updates after a delete, undo, drag or save, before
        // the row texts are read.
        idle();
        RecyclerView list = list(screen);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) TestServers.row(list, i).findViewById(R.id.shortcut_keys)).getText().toString());
        }
        return rows.toString();
    }

    /**
     * The create dialog is added to the screen's fragment manager in the drawer_layout container,
     * so the same lookup finds it, and returns null once it is closed.
     */
    private static CreateShortcutsDialogFragment openCreateDialog(ManageShortcutsActivity screen) {
        screen.findViewById(R.id.floating_action_button).performClick();
        idle();
        return (CreateShortcutsDialogFragment) screen.getSupportFragmentManager().findFragmentById(R.id.drawer_layout);
    }

    /** The key of the dialog's list with this label. */
    private static View gridKey(CreateShortcutsDialogFragment dialog, String key) {
        // A label's grid position is its index in KeyDefinitions.KEYS; the tag check confirms the
        // grid binds keys in that order.
        RecyclerView grid = dialog.requireView().findViewById(R.id.grid_view_keys);
        View cell = TestServers.row(grid, Arrays.asList(KeyDefinitions.KEYS).indexOf(key));
        assertEquals(key, ((KeyTag) cell.getTag()).text);
        return cell;
    }

    private static void tap(CreateShortcutsDialogFragment dialog, String... keys) {
        for (String key : keys) {
            gridKey(dialog, key).performClick();
        }
    }

    /** The four slots' keys. */
    private static String slots(CreateShortcutsDialogFragment dialog) {
        // Reads the four slot views in order, and empty slots give empty strings, e.g. "[F5, F6, ,
        // ]".
        List<String> keys = new ArrayList<>();
        for (int id : new int[]{R.id.key_edit1, R.id.key_edit2, R.id.key_edit3, R.id.key_edit4}) {
            keys.add(((TextView) dialog.requireView().findViewById(id)).getText().toString());
        }
        return keys.toString();
    }

    @Test
    public void terminalSettingsRowOpensTheShortcutsScreen() {
        ManageShortcutsActivity screen = openShortcuts();
        assertEquals(screen.getString(R.string.shortcuts_title), screen.getSupportActionBar().getTitle().toString());
        // With nothing stored, the empty text shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_text).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.floating_action_button).getVisibility());
    }

    private static Drawable.ConstantState promo(ManageShortcutsActivity screen) {
        return ((ImageView) screen.findViewById(R.id.shortcut_promo_image_view)).getDrawable().getConstantState();
    }

    @Test
    public void promoShowsThePremiumKeyboardOnlyInProMode() {
        ManageShortcutsActivity screen = openShortcuts();
        // getDrawable returns a new object on each call, so images are compared by constant state.
        assertEquals(screen.getDrawable(R.drawable.free_keyboard_preview).getConstantState(), promo(screen));
        // Setting key_is_pro_mode_inactive to false turns pro mode on; the screen is opened again
        // so its image reflects the preference.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("key_is_pro_mode_inactive", false).apply();
        screen = openShortcuts();
        assertEquals(screen.getDrawable(R.drawable.premium_keyboard_preview).getConstantState(), promo(screen));
    }

    @Test
    public void storedShortcutsAreListedInTheirOrder() {
        // Stored out of order on purpose, so the listing proves it follows the order value and not
        // insertion.
        store(100, "F1", "F2", "F3", "F4");
        store(0, "ESC", "TAB", "INS", "DEL");
        ManageShortcutsActivity screen = openShortcuts();
        assertEquals("[ESC  TAB  INS  DEL, F1  F2  F3  F4]", listed(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void deletedShortcutLeavesTheTableAndUndoPutsItBack() {
        // restore(false) fills the table with the three rows in DEFAULTS, as the undo check
        // further down confirms.
        DefaultShortcuts.restore(false);
        ManageShortcutsActivity screen = openShortcuts();
        // Row 1 is the arrows row; the table loses it as soon as delete is clicked, before the
        // snackbar goes away.
        TestServers.row(list(screen), 1).findViewById(R.id.shortcut_delete).performClick();
        assertEquals("[ESC  CTRL  ALT  TAB, HOME  END  PGUP  PGDN]", stored());
        assertEquals("[ESC  CTRL  ALT  TAB, HOME  END  PGUP  PGDN]", listed(screen));

        // The snackbar's action brings the row back, in both table and list, at its former place.
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(DEFAULTS, stored());
        assertEquals(DEFAULTS, listed(screen));
    }

    /** Touches the row's handle, drags it the height of a row and a bit down, and lets go. */
    private static void dragOneDown(RecyclerView list, View row) {
        // Touch points are in the list's frame: the row's offset plus the handle's, at the
        // handle's centre. The two moves, 10 pixels and then a row height plus 10, end just past
        // the centre of the next row. The one-second idle lets the drop finish before anything is
        // read.
        View handle = row.findViewById(R.id.shortcut_drag_handle);
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float dy : new float[]{10, row.getHeight() + 10}) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + row.getHeight() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void shortcutDraggedByItsHandleIsStoredInItsNewPlace() {
        DefaultShortcuts.restore(false);
        ManageShortcutsActivity screen = openShortcuts();
        RecyclerView list = list(screen);
        // Row 0 (ESC CTRL ALT TAB) moved one place down swaps with the arrows row, and the new
        // order is written to the table.
        dragOneDown(list, list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("[←  ↑  ↓  →, ESC  CTRL  ALT  TAB, HOME  END  PGUP  PGDN]", stored());
        assertEquals("[←  ↑  ↓  →, ESC  CTRL  ALT  TAB, HOME  END  PGUP  PGDN]", listed(screen));
        // The floating button is still visible after the drag.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.floating_action_button).getVisibility());
    }

    @Test
    public void restoreDefaultReplacesTheStoredShortcuts() {
        // A non-default row is stored alone; restore replaces it rather than adding to it.
        store(0, "F1", "F2", "F3", "F4");
        ManageShortcutsActivity screen = openShortcuts();
        shadowOf(screen).clickMenuItem(R.id.restore_default);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Nothing changes until the alert's positive button confirms the restore.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DEFAULTS, stored());
        assertEquals(DEFAULTS, listed(screen));
    }

    @Test
    public void keysPickedInTheDialogAreSavedAsTheFirstShortcut() {
        DefaultShortcuts.restore(false);
        ManageShortcutsActivity screen = openShortcuts();
        CreateShortcutsDialogFragment dialog = openCreateDialog(screen);
        // Taps fill slots from the first, and backspace clears the last filled one, so F5 F6 F7
        // becomes F5 F6.
        tap(dialog, "F5", "F6", "F7");
        dialog.requireView().findViewById(R.id.key_backspace).performClick();
        assertEquals("[F5, F6, , ]", slots(dialog));
        View save = dialog.requireView().findViewById(R.id.save);
        // With two slots filled, save stays at half alpha and stores nothing. Once ESC and TAB
        // fill the rest it turns fully opaque and saves.
        save.performClick();
        assertEquals(0.5f, save.getAlpha(), 0);
        assertEquals(DEFAULTS, stored());

        tap(dialog, "ESC", "TAB");
        assertEquals(1f, save.getAlpha(), 0);
        save.performClick();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.drawer_layout));
        // The new row lists first because it takes order -100, below every existing row, as
        // getMinOrder shows.
        assertEquals("[F5  F6  ESC  TAB, ESC  CTRL  ALT  TAB, ←  ↑  ↓  →, HOME  END  PGUP  PGDN]", stored());
        assertEquals(-100, App.getInstance().getShortcutsTrainDBAdapter().getMinOrder(), 0);
        assertEquals("[F5  F6  ESC  TAB, ESC  CTRL  ALT  TAB, ←  ↑  ↓  →, HOME  END  PGUP  PGDN]", listed(screen));
    }

    @Test
    public void cancelledDialogStoresNothing() {
        ManageShortcutsActivity screen = openShortcuts();
        CreateShortcutsDialogFragment dialog = openCreateDialog(screen);
        // Even with four keys picked, cancel closes the dialog and writes nothing, so the empty
        // text still shows.
        tap(dialog, "F1", "F2", "F3", "F4");
        dialog.requireView().findViewById(R.id.cancel).performClick();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.drawer_layout));
        assertEquals("[]", stored());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void keyHeldAndDraggedOntoASlotGoesIntoThatSlot() throws Exception {
        ManageShortcutsActivity screen = openShortcuts();
        CreateShortcutsDialogFragment dialog = openCreateDialog(screen);
        RecyclerView grid = dialog.requireView().findViewById(R.id.grid_view_keys);
        // The grid binds asynchronously, so the test waits for position 0, which the tag check
        // shows is ESC.
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        View key = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ESC", ((KeyTag) key.getTag()).text);
        View slot = dialog.requireView().findViewById(R.id.key_edit3);
        int[] at = new int[2];
        // The drag ends at the slot's centre in screen coordinates. The events go to the key view
        // itself, and the press starts at (5,5) inside it.
        slot.getLocationOnScreen(at);
        float x = at[0] + slot.getWidth() / 2f;
        float y = at[1] + slot.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding for a second without moving counts as a long press, which the activated state
        // confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(key.isActivated());
        key.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Letting go over slot 3 drops ESC there and clears the key's activated state.
        assertFalse(key.isActivated());
        assertEquals("[, , ESC, ]", slots(dialog));
        // A later tap fills the first empty slot, not the one after ESC.
        tap(dialog, "F1");
        assertEquals("[F1, , ESC, ]", slots(dialog));
    }

    @Test
    public void newShortcutShowsInTheTerminalKeysAndItsKeySendsItsBytes() throws Exception {
        // Opens a terminal on a saved host, pauses it while a shortcut is added in settings, then
        // resumes it and checks its keys row.
        sshServer = TestServers.startSsh();
        SshNavigationDrawerActivity launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        TerminalConnectionManager.startTerminalSession(launcher, TerminalTest.saveSshHost(sshServer.getPort(), TestServers.PASSWORD));
        ActivityController<TerminalActivity> terminal =
                Robolectric.buildActivity(TerminalActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // With the terminal open, the table holds the three default rows even though this test
        // never restored them.
        assertEquals(DEFAULTS, stored());
        // Paused and later resumed, as leaving the terminal for settings and coming back would do.
        terminal.pause();

        ManageShortcutsActivity screen = openShortcuts(launcher);
        CreateShortcutsDialogFragment dialog = openCreateDialog(screen);
        tap(dialog, "F5", "F6", "ESC", "TAB");
        dialog.requireView().findViewById(R.id.save).performClick();
        idle();
        screen.finish();
        terminal.resume();

        TerminalActivity activity = terminal.get();
        View f5 = TerminalTest.key(activity, "F5");
        // F5 has index 0 in the keys row, matching the new row listing first.
        assertEquals(0, ((KeyTag) f5.getTag()).index);
        TerminalView view = TerminalTest.view(activity);
        waitFor(() -> view.getSession().isConnected());
        // With cat running on the server, pressing F5 and then a carriage return brings the key's
        // bytes back to the screen; the wait ends when their echoed text appears.
        TerminalTest.startCat(view);
        TerminalTest.press(f5);
        TerminalTest.type(view, "\r");
        waitFor(() -> TerminalTest.shows(view, "^[[15~"));
    }
}
