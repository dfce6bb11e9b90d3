/*
 * Robolectric tests for the Hosts list screen of the launcher activity. They run against a
 * database that the @Before method seeds with a group "Prod" holding hosts web and database, plus
 * an ungrouped host home. The helpers hostsScreen, rows and row turn the live fragment into plain
 * strings and laid-out row views, and the tests drive browsing, search, sort, selection, deletion,
 * terminal sessions and the group picker through them. The prod and webId fields are filled again
 * before each test. hostsScreen must run before the list is read, and row lays the list out before
 * it looks up a view holder.
 */
package com.server.auditor.ssh.client.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.editor.EditHostFragment;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.utils.savers.GroupSaver;

import org.apache.sshd.server.SshServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The Hosts section: browse groups, search, sort, select and delete, pick a group. */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {

    /**
     * Seeded group; its database id is passed to openGroup and navigateToGroup and used to check
     * its status after deletion.
     */
    private GroupDBModel prod;
    /**
     * Local id of the web host, kept so the deletion tests can read its stored status back.
     */
    private long webId;

    /**
     * Saves an SSH host on port 22 in the given group (null for the top level) and returns the id
     * the hosts manager gives back, which getItemByLocalId accepts later.
     */
    private static long addHost(String address, String alias, GroupDBModel group) throws Exception {
        SshProperties ssh = new SshProperties();
        ssh.setPort(22);
        return App.getInstance().getHostsManager().addHost(new Host(address, alias, ssh, null, null, group, false));
    }

    @Before
    public void saveHosts() throws Exception {
        // The group is saved before any host names it as its group.
        prod = new GroupDBModel("Prod", null, null, null);
        new GroupSaver().save(prod);
        webId = addHost("web.example", "web", prod);
        addHost("db.example", "database", prod);
        // A null group keeps home at the top level, next to the [Prod] row.
        addHost("home.example", "home", null);
    }

    /**
     * Idles the main looper so that pending fragment transactions and posted work run, then
     * returns the fragment in content_frame; the cast fails if another fragment is shown there.
     */
    public static BaseListFragment hostsScreen(SshNavigationDrawerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Reads the fragment's listItems directly, so no layout is needed: a host gives its header
     * text, a group its title in brackets, and an item with neither gives "-", as at positions 0
     * and 2 of the top-level list.
     */
    public static List<String> rows(BaseListFragment screen) {
        List<String> rows = new ArrayList<>();
        for (HostsAdapter.HostsListItem item : screen.listItems) {
            rows.add(item.host != null ? item.host.getHeaderText()
                    : item.group != null ? "[" + item.group.getTitle() + "]" : "-");
        }
        return rows;
    }

    /**
     * Measures and lays out the list at exactly 1000 by 4000 px so that adapter positions get
     * bound view holders; without a layout, findViewHolderForAdapterPosition returns null and
     * itemView throws.
     */
    public static View row(BaseListFragment screen, int position) {
        RecyclerView list = screen.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void browsesGroupsAndGoesBackUp() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        BaseListFragment screen = hostsScreen(activity);
        // The top level shows a "-" item, then the Prod group, then another "-" item, then the
        // ungrouped host.
        assertEquals(List.of("-", "[Prod]", "-", "home"), rows(screen));
        // The group row's footer counts the hosts in Prod: web and database give "2 hosts".
        assertEquals("2 hosts", ((TextView) row(screen, 1).findViewById(R.id.footer_text)).getText().toString());

        // Tapping the group row opens it in the same fragment, which now lists database before web
        // even though web was added first.
        row(screen, 1).findViewById(R.id.clickable_layout).performClick();
        assertEquals(List.of("-", "database", "web"), rows(screen));

        // Back returns to the top level, and the same fragment lists the same four items again.
        activity.onBackPressed();
        assertEquals(List.of("-", "[Prod]", "-", "home"), rows(screen));
    }

    @Test
    public void tappingAHostOpensItsTerminalSession() throws Exception {
        // Port 1 is used here: the test checks only that a session is registered and a terminal is
        // started, not that it logs in.
        SshProperties ssh = new SshProperties();
        ssh.setPort(1);
        App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", "loopback", ssh, null, null, null, false));
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        BaseListFragment screen = hostsScreen(activity);
        // The index in rows is used as an adapter position because rows is built from listItems in
        // order.
        row(screen, rows(screen).indexOf("loopback")).findViewById(R.id.clickable_layout).performClick();

        // Robolectric records the intents an activity starts; this is the one the tap fired.
        Intent terminal = shadowOf(activity).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), terminal.getComponent().getClassName());
        assertEquals(1, SessionManager.getInstance().getActiveTerminalConnection().size());

        // The row's badge counts the open session; its popup closes it.
        screen.reload();
        // After reload, the loopback row's badge is visible and its text starts with the session
        // count, 1.
        TextView badge = row(screen, rows(screen).indexOf("loopback")).findViewById(R.id.additional_clickable_info);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(badge.getText().toString().startsWith("1"));
        badge.performClick();
        // The Host object is taken from listItems at the same index, so that the listener receives
        // the object the adapter holds.
        Host loopback = screen.listItems.get(rows(screen).indexOf("loopback")).host;
        // The popup's listener is called directly with a hand-built menu item; after this call no
        // active terminal connection remains.
        new HostsAdapter.HostConnectionMenuListener(loopback).onMenuItemSelected(activity,
                new androidx.appcompat.view.menu.ActionMenuItem(activity, 0, -2, 0, 0, "close"));
        assertTrue(SessionManager.getInstance().getActiveTerminalConnection().isEmpty());
    }

    @Test
    public void searchFindsHostsInEveryGroupAndSortFollowsThePreference() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        BaseListFragment screen = hostsScreen(activity);
        ((androidx.appcompat.widget.SearchView) screen.searchMenuItem.getActionView()).setQuery("E", false);
        // The query "E" matches web, database and home although each holds only a lowercase e, so
        // matching ignores case; hosts from Prod are listed with home, and the Prod group row
        // itself is not shown.
        assertEquals(List.of("-", "database", "home", "web"), rows(screen));
        ((androidx.appcompat.widget.SearchView) screen.searchMenuItem.getActionView()).setQuery("zz", false);
        // A query matching nothing shows the empty hint, with the query formatted into the string.
        TextView nothingFound = screen.getView().findViewById(R.id.search_empty_text);
        assertEquals(View.VISIBLE, nothingFound.getVisibility());
        assertEquals(activity.getString(R.string.empty_hint_search, "zz"), nothingFound.getText().toString());

        // apply() updates the in-memory preferences at once, so the sort type is already visible
        // when the group is opened next.
        TermiusStorage.getInstance().getPreferences().edit().putString("hosts_sort_type", "ByDate").apply();
        screen.openGroup(prod.getIdInDatabase());
        ((androidx.appcompat.widget.SearchView) screen.searchMenuItem.getActionView()).setQuery("", false);
        // Only the shape is checked under date sorting: one "-" item followed by the two hosts in
        // Prod, three rows in all.
        assertEquals("-", rows(screen).get(0));
        assertEquals(3, rows(screen).size());
    }

    @Test
    public void selectedHostsAreDeletedAndKeptForSync() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        BaseListFragment screen = hostsScreen(activity);
        screen.openGroup(prod.getIdInDatabase());
        // Inside Prod the rows are "-", database and web, so web is at position 2.
        int webRow = rows(screen).indexOf("web");
        // A long click starts selection mode with the row selected; performLongClick returns true
        // only when the click is handled.
        assertTrue(row(screen, webRow).findViewById(R.id.clickable_layout).performLongClick());
        assertEquals("1 selected", String.valueOf(screen.actionModeHelper.getActionMode().getTitle()));

        // The delete action is delivered straight to the fragment with a hand-built item whose id
        // is R.id.delete.
        screen.onActionItemClicked(screen.actionModeHelper.getActionMode(), new androidx.appcompat.view.menu.ActionMenuItem(
                activity, 0, R.id.delete, 0, 0, "delete"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming runs the deletion, and the idle lets the resulting main-thread work finish
        // before the checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // web is gone from the list, and selection mode has ended.
        assertEquals(List.of("-", "database"), rows(screen));
        assertFalse(screen.actionModeHelper.isActive());
        // The row stays in the table, marked STATUS_DELETED rather than removed, so that it can
        // still be synced.
        assertEquals(SyncableModel.STATUS_DELETED,
                App.getInstance().getHostsDBAdapter().getItemByLocalId(webId).getStatus());
    }

    @Test
    public void theSelectedHostIsDeletedAfterTheListIsReadAgain() throws Exception {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        BaseListFragment screen = hostsScreen(activity);
        screen.openGroup(prod.getIdInDatabase());
        // web is selected while it sits at position 2.
        assertTrue(row(screen, rows(screen).indexOf("web")).findViewById(R.id.clickable_layout).performLongClick());
        addHost("api.example", "api", prod);
        screen.reload();
        // After api is added and the list is read again, web has moved from position 2 to position
        // 3.
        assertEquals(List.of("-", "api", "database", "web"), rows(screen));

        // The delete still removes web and not whatever now sits at position 2, so the selection
        // follows the host and not its position.
        screen.onActionItemClicked(screen.actionModeHelper.getActionMode(), new androidx.appcompat.view.menu.ActionMenuItem(
                activity, 0, R.id.delete, 0, 0, "delete"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("-", "api", "database"), rows(screen));
        assertEquals(SyncableModel.STATUS_DELETED,
                App.getInstance().getHostsDBAdapter().getItemByLocalId(webId).getStatus());
    }

    @Test
    public void groupPickerOffersGroupsOnlyAndReportsTheShownOne() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // A one-element array lets the lambda store the result, since a lambda can only capture
        // effectively final locals.
        GroupDBModel[] picked = new GroupDBModel[1];
        GroupSelectFragment picker = GroupSelectFragment.newInstance(null, null);
        picker.setSelectListener(group -> picked[0] = group);
        // commitNow places the picker at once; the idle then runs its posted loading.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, picker).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker lists groups only: the ungrouped host home is absent.
        assertEquals(List.of("-", "[Prod]"), rows(picker));

        // Prod has no subgroups, so the picker shows no items once inside it.
        picker.navigateToGroup(prod.getIdInDatabase());
        assertTrue(picker.listItems.isEmpty());
        // The add item reports the group currently shown, here Prod, to the select listener.
        picker.onOptionsItemSelected(new androidx.appcompat.view.menu.ActionMenuItem(activity, 0, R.id.add, 0, 0, "add"));
        assertEquals("Prod", picked[0].getTitle());
    }

    @Test
    public void selectedGroupsReportTheirFirstParent() {
        // child is a subgroup of prod, so prod is its parent, while prod itself was saved with a
        // null parent.
        GroupDBModel child = new GroupDBModel("Child", null, null, prod);
        new GroupSaver().save(child);
        List<Object> reported = new ArrayList<>();
        new GroupActionHandler() {
            @Override
            public void onGroupSelected(GroupDBModel group) {
            }

            @Override
            public void onGroupsSelected(List<GroupDBModel> list, Long parentId) {
                reported.add(list.size());
                reported.add(parentId);
            }
        }.onItemsAction(new long[]{-1, prod.getIdInDatabase(), child.getIdInDatabase()});
        // The list size is boxed as Integer and the parent id as Long, which matches the boxed
        // types of List.of(2, id).
        assertEquals(List.of(2, prod.getIdInDatabase()), reported);
    }

    /** The rows at the positions selected, then the selection's menu item. */
    private static void selectAndAct(SshNavigationDrawerActivity activity, BaseListFragment screen, int position, int item) {
        // The long click starts selection mode with this one row selected.
        assertTrue(row(screen, position).findViewById(R.id.clickable_layout).performLongClick());
        screen.onActionItemClicked(screen.actionModeHelper.getActionMode(),
                new androidx.appcompat.view.menu.ActionMenuItem(activity, 0, item, 0, 0, "action"));
        // Idling runs whatever the action posted, such as a fragment replacement or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEditedHostsNewPortIsUsedByTheNextSession() throws Exception {
        // A local SSH server that accepts the USER and PASSWORD of TestServers.
        SshServer server = TestServers.startSsh();
        try {
            SshProperties ssh = new SshProperties();
            // The host is saved on port 1, which the edit must replace before a session can log
            // in.
            ssh.setPort(1);
            ssh.setIdentity(new Identity(TestServers.USER, TestServers.PASSWORD, null, false));
            long id = App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", "box", ssh, null, null, null, false));
            SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
            BaseListFragment screen = hostsScreen(activity);
            // The edit action replaces the list with EditHostFragment in content_frame.
            selectAndAct(activity, screen, rows(screen).indexOf("box"), R.id.edit);
            Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(editor instanceof EditHostFragment);
            TextView port = editor.getView().findViewById(R.id.ssh_port_edit_text);
            assertEquals("1", port.getText().toString());
            // The port field receives the running server's port before the save.
            port.setText(String.valueOf(server.getPort()));
            shadowOf(activity).clickMenuItem(R.id.save);
            shadowOf(Looper.getMainLooper()).idle();
            // Saving updates the existing record: exactly one live host is titled box afterwards.
            assertEquals(1, App.getInstance().getHostsDBAdapter().getItemListWhichNotDeleted().stream()
                    .filter(h -> h.getTitle().equals("box")).count());

            // The list fragment is fetched again, because the editor had replaced it in
            // content_frame.
            screen = hostsScreen(activity);
            row(screen, rows(screen).indexOf("box")).findViewById(R.id.clickable_layout).performClick();
            // Waits until the first active connection reports success, which can happen only if
            // the session used the edited port.
            TestServers.waitFor(() -> {
                java.util.List<com.server.auditor.ssh.client.models.ActiveConnection> open =
                        SessionManager.getInstance().getActiveTerminalConnection();
                return !open.isEmpty() && open.get(0).getConnectionStatus() == com.server.auditor.ssh.client.history.ConnectionStatus.success;
            });
            // The edited host is stored with STATUS_CHANGED.
            assertEquals(App.getInstance().getHostsDBAdapter().getItemByLocalId(id).getStatus(), SyncableModel.STATUS_CHANGED);
            // The Terminals entry counts the open session, and two once another opens.
            TextView terminals = (TextView) activity.findViewById(R.id.nav_terminals);
            // Opening box a second time through the hosts actions raises the Terminals entry to
            // "Terminals (2)".
            activity.getHostsActions().onItemAction(id);
            shadowOf(Looper.getMainLooper()).idle();
            TestServers.waitFor(() -> "Terminals (2)".equals(terminals.getText().toString()));
        } finally {
            // Sessions and the server are shut down even when an assertion fails, so no session or
            // port carries over to later tests.
            SessionManager.getInstance().disconnectAllSessions();
            server.stop(true);
        }
    }

    @Test
    public void aDeletedGroupsHostsMoveUpAndStayVisible() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        BaseListFragment screen = hostsScreen(activity);
        // Deleting the selected Prod group asks for the same confirmation as deleting a host.
        selectAndAct(activity, screen, rows(screen).indexOf("[Prod]"), R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hosts of the deleted group move up to the top level and are listed with home:
        // database, home, web.
        assertEquals(List.of("-", "database", "home", "web"), rows(screen));
        // The group itself stays in its table, marked STATUS_DELETED.
        assertEquals(SyncableModel.STATUS_DELETED, App.getInstance().getGroupDBAdapter().getItemByLocalId(prod.getIdInDatabase()).getStatus());
    }
}
