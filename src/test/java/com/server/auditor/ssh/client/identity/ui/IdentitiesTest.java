/*
 * Exercises the Identities section of the navigation drawer activity through its fragments. setUp
 * builds a fresh drawer activity; openSection taps the drawer entry, and screen() idles the main
 * looper and returns whatever fragment fills the content frame, so each step that swaps fragments
 * is followed by screen(). Data is seeded through the API adapters with saved(); rows() reads the
 * list after forcing a layout, and save() clicks the save menu item. The tests cover listing and
 * search, adding and editing, a required username, the PIN check before a password is revealed,
 * and swipe deletion that leaves rows marked STATUS_DELETED.
 */
package com.server.auditor.ssh.client.identity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The Identities section: saved identities and keys listed and searched; identities added and edited. */
@RunWith(RobolectricTestRunner.class)
public class IdentitiesTest {

    /**
     * Built anew before each test, so no fragment state carries over.
     */
    private SshNavigationDrawerActivity launcher;

    @Before
    public void setUp() {
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    private Fragment screen() {
        // Idling first lets pending fragment transactions commit; otherwise the previous fragment
        // could still be found.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private SelectIdentityFragment openSection() {
        launcher.findViewById(R.id.nav_identities).performClick();
        return (SelectIdentityFragment) screen();
    }

    /**
     * Measuring and laying out at a fixed 1000 by 4000 px makes the RecyclerView bind view holders
     * for its rows before they are read.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** Each row's title (a header's text, an identity's or key's header line). */
    private static List<String> rows(Fragment screen) {
        // Every adapter position is read, so all rows must fit in the laid-out area.
        RecyclerView list = laidOut(screen.getView().findViewById(R.id.recycler_view));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a row that was not bound, which
            // would throw here.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView header = row.findViewById(R.id.header_text);
            // Rows that contain header_text report that text; any other row reports
            // android.R.id.text1.
            rows.add((header != null ? header : (TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private void save() {
        // clickMenuItem fires the activity's save item; idling lets the save and any fragment
        // change that follows complete.
        shadowOf(launcher).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long saved(String title, String username) {
        // Stores through the API adapter and returns the new local id; the last argument is true
        // here, and the test that rewrites one identity with false no longer sees it listed.
        return App.getInstance().getIdentityApiAdapter().postItem(new IdentityDBModel(username, "pw", title, true));
    }

    @Test
    public void savedIdentitiesAndKeysAreListedAndSearched() {
        saved("web", "deploy");
        // A null title: the row then shows the username, "dbadmin".
        saved(null, "dbadmin");
        saved("hidden", "nobody");
        // On a fresh database the third post has local id 3; rewriting its values with the last
        // flag false keeps it out of the list.
        App.getInstance().getIdentityDBAdapter().editByLocalId(3, new IdentityDBModel("nobody", "pw", "hidden", false).toContentValues());
        App.getInstance().getSshKeyApiAdapter().postItem(new SshKeyDBModel("laptop key", null, "-----BEGIN", null, "ssh-ed25519", null));
        SelectIdentityFragment screen = openSection();
        // "dbadmin" is listed before "web" though posted after it; the rewritten identity is
        // absent, and the key has its own section.
        assertEquals(List.of("Identities", "dbadmin", "web", "Keys", "laptop key"), rows(screen));
        View web = laidOut(screen.getView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(2).itemView;
        // The footer of an identity with a password shows the username followed by "password".
        assertEquals("deploy, password", ((TextView) web.findViewById(R.id.footer_text)).getText().toString());

        // Search ignores case and matches usernames: "DEP" finds "web" through "deploy", and the
        // header is kept.
        screen.searchView.setQuery("DEP", false);
        assertEquals(List.of("Identities", "web"), rows(screen));
        // With no match the headers go too, and the empty-search text is shown.
        screen.searchView.setQuery("nothing like it", false);
        assertEquals(List.of(), rows(screen));
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.search_empty_text).getVisibility());
    }

    @Test
    public void addButtonOpensTheEditorWhoseSaveStoresTheIdentityForSync() {
        openSection();
        View add = launcher.findViewById(R.id.floating_action_button);
        // The add button is visible in this section; after switching to Hosts it is INVISIBLE
        // rather than gone.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // The click replaces the list with the editor in the content frame.
        IdentityEditFragment editor = (IdentityEditFragment) screen();
        View root = editor.getView();
        type(root, R.id.title_edit_text, "backup");
        type(root, R.id.username_edit_text, "borg");
        type(root, R.id.password_edit_text, "s3cret");
        save();

        List<IdentityDBModel> identities = App.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, identities.size());
        IdentityDBModel identity = identities.get(0);
        assertEquals("backup", identity.getTitle());
        assertEquals("borg", identity.getUsername());
        assertEquals("s3cret", identity.getPassword());
        assertTrue(identity.isVisible());
        // Added and edited identities are both expected to have status 1.
        assertEquals(1, identity.getStatus());
        // After saving, the section list is shown again with the new row.
        assertEquals(List.of("Identities", "backup"), rows(screen()));
        launcher.findViewById(R.id.nav_hosts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, add.getVisibility());
    }

    @Test
    public void tapOnAnIdentityEditsItsRow() {
        long id = saved("web", "deploy");
        SelectIdentityFragment screen = openSection();
        // Position 1 is the only identity, right after the Identities header at 0.
        laidOut(screen.getView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.clickable_layout).performClick();
        View root = screen().getView();
        assertEquals("deploy", ((TextView) root.findViewById(R.id.username_edit_text)).getText().toString());
        type(root, R.id.username_edit_text, "release");
        save();

        List<IdentityDBModel> identities = App.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, identities.size());
        // Same local id and still one identity: editing updates the row in place.
        assertEquals(id, identities.get(0).getIdInDatabase());
        assertEquals("release", identities.get(0).getUsername());
        assertEquals(1, identities.get(0).getStatus());
        // Saving returns to the list.
        assertTrue(screen() instanceof SelectIdentityFragment);
    }

    @Test
    public void identityWithoutUsernameIsNotSaved() {
        openSection();
        launcher.findViewById(R.id.floating_action_button).performClick();
        View root = screen().getView();
        type(root, R.id.title_edit_text, "backup");
        // With no username the save is refused: the field error is set, nothing is stored and the
        // editor stays.
        save();
        assertEquals(launcher.getString(R.string.required_field),
                String.valueOf(((TextView) root.findViewById(R.id.username_edit_text)).getError()));
        assertEquals(0, App.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted().size());
        assertTrue(screen() instanceof IdentityEditFragment);
    }

    @Test
    public void revealingThePasswordAsksForThePinWhenTheAppLockIsOn() {
        // Turning the PIN preference on routes the password reveal through the PIN screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(launcher.getString(R.string.settings_key_pin_code), true).apply();
        openSection();
        launcher.findViewById(R.id.floating_action_button).performClick();
        View root = screen().getView();
        ToggleButton lock = root.findViewById(R.id.pass_lock_button);
        TextView password = root.findViewById(R.id.password_edit_text);
        lock.performClick();
        // The toggle stays unchecked and the password masked until the PIN screen returns.
        assertFalse(lock.isChecked());
        Intent pin = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(PinScreenActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("pin_screen_action_confirm", pin.getAction());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // receiveResult hands RESULT_OK to the activity that started the PIN screen; only then is
        // the password shown in clear.
        shadowOf(launcher).receiveResult(pin, Activity.RESULT_OK, null);
        assertTrue(lock.isChecked());
        assertNull(password.getTransformationMethod());
    }

    @Test
    public void swipedIdentitiesAndKeysAreDeletedAfterAskingAndKeptForSync() {
        long web = saved("web", "deploy");
        long key = App.getInstance().getSshKeyApiAdapter().postItem(new SshKeyDBModel("laptop key", null, "-----BEGIN", null, "ssh-ed25519", null));
        SelectIdentityFragment screen = openSection();
        assertEquals(List.of("Identities", "web", "Keys", "laptop key"), rows(screen));

        // Asked first: Cancel keeps the identity.
        screen.onRowSwiped(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Identities", "web", "Keys", "laptop key"), rows(screen));

        // Confirming removes the identity; with none left its header goes too, and the key moves
        // up to position 1.
        screen.onRowSwiped(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Keys", "laptop key"), rows(screen));
        // Position 1 is now the key row.
        screen.onRowSwiped(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), rows(screen));
        // Deleted items stay in the database with STATUS_DELETED, so getItemByLocalId still finds
        // them while the list leaves them out.
        assertEquals(SyncableModel.STATUS_DELETED, App.getInstance().getIdentityDBAdapter().getItemByLocalId(web).getStatus());
        assertEquals(SyncableModel.STATUS_DELETED, App.getInstance().getSshKeyDBAdapter().getItemByLocalId(key).getStatus());
    }
}
