/*
 * Drives the Hosts screen of the navigation-drawer activity under Robolectric. Each test opens the
 * host or group editor from the floating action menu, fills its fields and presses the toolbar's
 * save item. It then checks the rows in the App's database adapters and which fragment the content
 * frame shows. Every helper that reads the screen first drains the main looper, so fragment
 * changes posted by a click have run before the lookup. The `activity` field must be set before
 * clickMenuButton, screen or save run, either by openFromMenu or by a test that builds the
 * activity itself.
 */
package com.server.auditor.ssh.client.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.groups.HostsFragment;
import com.server.auditor.ssh.client.groups.HostsTest;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalTest;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.utils.savers.GroupSaver;

import org.apache.sshd.server.SshServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** New host and new group from the Hosts section's floating menu, saved through the editors. */
@RunWith(RobolectricTestRunner.class)
public class HostEditorTest {

    /**
     * The activity under test. It is null until openFromMenu or a test builds it, and every helper
     * below reads it.
     */
    private SshNavigationDrawerActivity activity;

    /**
     * Idles the main looper before asking the fragment manager, because clicks and saves commit
     * fragment changes that run only when the looper drains. Without this, the fragment shown
     * before the click would be returned.
     */
    private Fragment screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts the app and clicks the floating menu's button with the given label. */
    private Fragment openFromMenu(String label) {
        // setup() takes the activity through create, start, resume and visible, so the Hosts
        // fragment is already attached when the assertion below looks for it.
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        assertTrue(screen() instanceof HostsFragment);
        return clickMenuButton(label);
    }

    /**
     * Walks the floating menu's direct children and clicks the first FloatingActionButton whose
     * label text equals the given string exactly. Children that are not such buttons are skipped
     * by the instanceof test. Returns the fragment shown after the click, or fails the test when
     * no label matches.
     */
    private Fragment clickMenuButton(String label) {
        FloatingActionMenu menu = (FloatingActionMenu) activity.findViewById(R.id.fab_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                return screen();
            }
        }
        throw new AssertionError("no menu button " + label);
    }

    /**
     * The cast requires the id to name a TextView or a subclass such as EditText. An id missing
     * from root makes findViewById return null and the call throw.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Goes through the activity's shadow to fire the options item as if tapped. The looper is
     * drained afterwards so the save and any fragment change it triggers are finished before the
     * caller reads the database.
     */
    private void save() {
        shadowOf(activity).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newHostIsSavedWithItsSshSettings() {
        Fragment editor = openFromMenu("New host");
        assertTrue(editor instanceof EditHostFragment);
        View root = editor.getView();
        type(root, R.id.alias_edit_text, "web");
        type(root, R.id.host_edit_text, "web.example");
        type(root, R.id.ssh_port_edit_text, "2222");
        type(root, R.id.ssh_username_edit_text, "deploy");
        save();

        // Counts only rows not marked deleted; the test expects exactly one because it starts from
        // an empty database.
        List<HostDBModel> hosts = App.getInstance().getHostsDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, hosts.size());
        HostDBModel host = hosts.get(0);
        assertEquals("web", host.getTitle());
        assertEquals("web.example", host.getAddress());
        assertEquals(1, host.getStatus());
        // The port is not kept on the host row but on the SSH config row the host points to, so it
        // is read back through the config adapter by getSshConfigId and compared as an Integer.
        assertEquals(Integer.valueOf(2222), App.getInstance().getSshConfigDBAdapter()
                .getItemByLocalId(host.getSshConfigId()).convertToSshConfig().getPort());
        // A successful save closes the editor and brings the Hosts list back.
        assertTrue(screen() instanceof HostsFragment);
    }

    @Test
    public void hostSavedWithoutAPasswordAsksForItAndKeysTypedAheadReachTheShell() throws Exception {
        // Stopped in the finally block below, so a failed wait or assertion does not leave the
        // server running for later tests.
        SshServer server = TestServers.startSsh();
        try {
            View root = openFromMenu("New host").getView();
            type(root, R.id.alias_edit_text, "nopass");
            type(root, R.id.host_edit_text, "127.0.0.1");
            // The server's port is whatever it was started on, so it is read from the server
            // rather than typed as a constant.
            type(root, R.id.ssh_port_edit_text, String.valueOf(server.getPort()));
            type(root, R.id.ssh_username_edit_text, TestServers.USER);
            save();
            BaseListFragment hosts = HostsTest.hostsScreen(activity);
            // Finds the saved host's row by its title among the list rows, then taps the row's
            // clickable layout to connect.
            HostsTest.row(hosts, HostsTest.rows(hosts).indexOf("nopass")).findViewById(R.id.clickable_layout).performClick();
            // The tap only records the intent that starts TerminalActivity, so the test builds
            // that activity itself from the recorded intent.
            TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            TerminalView view = TerminalTest.view(terminal);
            // Exactly one password prompt shows that the host was saved without a password and
            // that the connection asks for it.
            TestServers.waitFor(() -> TerminalTest.passwordPrompts(view) == 1);
            // The password, a command and exit typed in one go, before the shell opens.
            TerminalTest.type(view, TestServers.PASSWORD + "\recho hel''lo\rexit\r");
            TextView status = terminal.findViewById(R.id.terminal_status);
            TestServers.waitFor(() -> "Disconnected".contentEquals(status.getText()));
            // The keys sent read hel''lo, so "hello" on screen can only come from the shell
            // running echo, where the empty quotes drop out. Waiting for "Disconnected" first
            // shows that exit also reached the shell after being typed ahead.
            assertTrue(TerminalTest.shows(view, "hello"));
        } finally {
            // Every session is closed before the server goes down so none stays attached to it.
            // stop(true) stops the server at once instead of waiting for sessions.
            SessionManager.getInstance().disconnectAllSessions();
            server.stop(true);
        }
    }

    @Test
    public void hostWithoutAddressOrWithBadPortIsNotSaved() {
        Fragment editor = openFromMenu("New host");
        View root = editor.getView();
        // Saving with every field empty must put the required-field error on the address field and
        // keep the editor open.
        save();
        assertEquals(activity.getString(R.string.required_field),
                String.valueOf(((TextView) root.findViewById(R.id.host_edit_text)).getError()));
        type(root, R.id.host_edit_text, "web.example");
        // 70000 is above the highest TCP port, 65535. Later, 99999999999 is beyond int's maximum
        // of 2147483647, so both an out-of-range port and one that cannot parse as int are
        // covered, and neither saves a row.
        type(root, R.id.ssh_port_edit_text, "70000");
        save();
        assertEquals(0, App.getInstance().getHostsDBAdapter().getItemListWhichNotDeleted().size());
        assertTrue(screen() instanceof EditHostFragment);
        type(root, R.id.ssh_port_edit_text, "99999999999");
        save();
        assertEquals(0, App.getInstance().getHostsDBAdapter().getItemListWhichNotDeleted().size());
        assertTrue(screen() instanceof EditHostFragment);
    }

    @Test
    public void uncheckingMoshOnAHostWhoseGroupUsesMoshSavesTheHostWithoutMosh() throws Exception {
        SshProperties groupSsh = new SshProperties();
        groupSsh.setUseMosh(true);
        // A group whose own SSH settings have mosh on, saved so the host below can belong to it.
        GroupDBModel prod = new GroupDBModel("Prod", groupSsh, null, null);
        new GroupSaver().save(prod);
        SshProperties ssh = new SshProperties();
        ssh.setUseMosh(true);
        // addHost returns the new host's local id, used at the end to read the same row back.
        long id = App.getInstance().getHostsManager().addHost(new Host("web.example", "web", ssh, null, null, prod, false));
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        HostsFragment hosts = (HostsFragment) screen();
        // The host is listed inside its group, so the group is opened before the host's row is
        // searched for.
        hosts.openGroup(prod.getIdInDatabase());
        // A long click selects the row and shows the selection actions, whose edit button then
        // opens the host editor.
        HostsTest.row(hosts, HostsTest.rows(hosts).indexOf("web")).findViewById(R.id.clickable_layout).performLongClick();
        activity.findViewById(R.id.edit).performClick();
        CheckBox mosh = screen().getView().findViewById(R.id.checkbox_use_mosh);
        assertTrue(mosh.isChecked());
        // Clicking the checked box unchecks it; the assertion above shows it started checked.
        mosh.performClick();
        save();

        HostDBModel host = App.getInstance().getHostsDBAdapter().getItemByLocalId(id);
        // The host's own SSH config must now read mosh off, even though its group's settings still
        // have mosh on.
        assertFalse(App.getInstance().getSshConfigDBAdapter()
                .getItemByLocalId(host.getSshConfigId()).convertToSshConfig().isUseMosh());
    }

    @Test
    public void revealingThePasswordAsksForThePinWhenTheAppLockIsOn() {
        // Turns the app lock on by writing true under the pin-code settings key in the default
        // shared preferences, before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.settings_key_pin_code), true).apply();
        View ssh = openFromMenu("New host").getView().findViewById(R.id.expandable_ssh);
        ToggleButton lock = ssh.findViewById(R.id.pass_lock_button);
        TextView password = ssh.findViewById(R.id.ssh_password_edit_text);
        // While the lock is on, tapping the toggle does not reveal the password. The toggle stays
        // unchecked, a PIN screen is started for a result with the confirm action, and the field
        // stays masked.
        lock.performClick();
        assertFalse(lock.isChecked());
        Intent pin = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PinScreenActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("pin_screen_action_confirm", pin.getAction());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Feeding RESULT_OK back from the PIN screen is what checks the toggle and clears the
        // transformation, showing the password as plain text.
        shadowOf(activity).receiveResult(pin, Activity.RESULT_OK, null);
        assertTrue(lock.isChecked());
        assertNull(password.getTransformationMethod());
    }

    @Test
    public void unsyncedItemShowsTheSheetWhoseEnableSyncOpensThePlanScreen() {
        openFromMenu("New host");
        // The unsynced-data item opens a sheet whose title is the unsynced_title format string
        // filled with "host".
        shadowOf(activity).clickMenuItem(R.id.unsynced_data);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(String.format(activity.getString(R.string.unsynced_title), "host"),
                ((TextView) sheet.findViewById(R.id.unsynced_title)).getText().toString());

        // The enable-sync button both dismisses the sheet and starts the plan screen, whose intent
        // is then checked and used to build it.
        sheet.findViewById(R.id.enable_sync_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermiusTrialExpiredActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TermiusTrialExpiredActivity> plans = Robolectric.buildActivity(TermiusTrialExpiredActivity.class, next).setup();
        // isShowing is a static flag on the plan activity: true once it is set up and false after
        // pause, stop and destroy.
        assertTrue(TermiusTrialExpiredActivity.isShowing());
        plans.pause().stop().destroy();
        assertFalse(TermiusTrialExpiredActivity.isShowing());
    }

    @Test
    public void newGroupGoesIntoTheShownGroup() {
        GroupDBModel prod = new GroupDBModel("Prod", null, null, null);
        new GroupSaver().save(prod);
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        HostsFragment hosts = (HostsFragment) screen();
        // Opening the group first makes it the shown group, which the new group must take as its
        // parent.
        hosts.openGroup(prod.getIdInDatabase());
        Fragment editor = clickMenuButton("New group");
        assertTrue(editor instanceof EditGroupFragment);
        type(editor.getView(), R.id.alias_edit_text, "Web");
        save();

        // Keeps the last group titled Web; if none was saved, web stays null and the assertion
        // below throws.
        GroupDBModel web = null;
        for (GroupDBModel group : App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted()) {
            if ("Web".equals(group.getTitle())) web = group;
        }
        // Compared as Long because the parent id comes back boxed.
        assertEquals(Long.valueOf(prod.getIdInDatabase()), web.getParentGroupId());
        assertTrue(screen() instanceof HostsFragment);
    }

    @Test
    public void aDuplicateGroupNameKeepsTheEditorOpenUntilTheDialogSaves() {
        // An existing "Prod" group, so typing the same title in the editor is a duplicate.
        new GroupSaver().save(new GroupDBModel("Prod", null, null, null));
        Fragment editor = openFromMenu("New group");
        type(editor.getView(), R.id.alias_edit_text, "Prod");
        // Saving a duplicate title raises a dialog instead of saving.
        save();
        // The negative button must keep the editor open and add nothing, leaving one "Prod".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof EditGroupFragment);
        assertEquals(1, App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted().stream()
                .filter(g -> "Prod".equals(g.getTitle())).count());

        // Saving again raises the dialog again. Its positive button saves the duplicate and
        // returns to the list, leaving two groups titled "Prod".
        save();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof HostsFragment);
        assertEquals(2, App.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted().stream()
                .filter(g -> "Prod".equals(g.getTitle())).count());
    }
}
