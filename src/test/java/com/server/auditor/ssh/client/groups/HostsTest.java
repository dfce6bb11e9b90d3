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

import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.utils.savers.GroupSaver;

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

    private GroupDBModel prod;
    private long webId;

    private static long addHost(String address, String alias, GroupDBModel group) throws Exception {
        SshProperties ssh = new SshProperties();
        ssh.setPort(22);
        return App.getInstance().getHostsManager().addHost(new Host(address, alias, ssh, null, null, group, false));
    }

    @Before
    public void saveHosts() throws Exception {
        prod = new GroupDBModel("Prod", null, null, null);
        new GroupSaver().save(prod);
        webId = addHost("web.example", "web", prod);
        addHost("db.example", "database", prod);
        addHost("home.example", "home", null);
    }

    private static BaseListFragment hostsScreen(SshNavigationDrawerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static List<String> rows(BaseListFragment screen) {
        List<String> rows = new ArrayList<>();
        for (HostsAdapter.HostsListItem item : screen.listItems) {
            rows.add(item.host != null ? item.host.getHeaderText()
                    : item.group != null ? "[" + item.group.getTitle() + "]" : "-");
        }
        return rows;
    }

    private static View row(BaseListFragment screen, int position) {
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
        assertEquals(List.of("-", "[Prod]", "-", "home"), rows(screen));
        assertEquals("2 hosts", ((TextView) row(screen, 1).findViewById(R.id.footer_text)).getText().toString());

        row(screen, 1).findViewById(R.id.clickable_layout).performClick();
        assertEquals(List.of("-", "database", "web"), rows(screen));

        activity.onBackPressed();
        assertEquals(List.of("-", "[Prod]", "-", "home"), rows(screen));
    }

    @Test
    public void tappingAHostOpensItsTerminalSession() throws Exception {
        SshProperties ssh = new SshProperties();
        ssh.setPort(1);
        App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", "loopback", ssh, null, null, null, false));
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        BaseListFragment screen = hostsScreen(activity);
        row(screen, rows(screen).indexOf("loopback")).findViewById(R.id.clickable_layout).performClick();

        Intent terminal = shadowOf(activity).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), terminal.getComponent().getClassName());
        assertEquals(1, SessionManager.getInstance().getActiveTerminalConnection().size());

        // The row's badge counts the open session; its popup closes it.
        screen.reload();
        TextView badge = row(screen, rows(screen).indexOf("loopback")).findViewById(R.id.additional_clickable_info);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(badge.getText().toString().startsWith("1"));
        badge.performClick();
        Host loopback = screen.listItems.get(rows(screen).indexOf("loopback")).host;
        new HostsAdapter.HostConnectionMenuListener(loopback).onMenuItemSelected(activity,
                new androidx.appcompat.view.menu.ActionMenuItem(activity, 0, -2, 0, 0, "close"));
        assertTrue(SessionManager.getInstance().getActiveTerminalConnection().isEmpty());
    }

    @Test
    public void searchFindsHostsInEveryGroupAndSortFollowsThePreference() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        BaseListFragment screen = hostsScreen(activity);
        ((androidx.appcompat.widget.SearchView) screen.searchMenuItem.getActionView()).setQuery("E", false);
        assertEquals(List.of("-", "database", "home", "web"), rows(screen));

        TermiusStorage.getInstance().getPreferences().edit().putString("hosts_sort_type", "ByDate").apply();
        screen.openGroup(prod.getIdInDatabase());
        ((androidx.appcompat.widget.SearchView) screen.searchMenuItem.getActionView()).setQuery("", false);
        assertEquals("-", rows(screen).get(0));
        assertEquals(3, rows(screen).size());
    }

    @Test
    public void selectedHostsAreDeletedAndKeptForSync() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        BaseListFragment screen = hostsScreen(activity);
        screen.openGroup(prod.getIdInDatabase());
        int webRow = rows(screen).indexOf("web");
        assertTrue(row(screen, webRow).findViewById(R.id.clickable_layout).performLongClick());
        assertEquals("1 selected", String.valueOf(screen.actionModeHelper.getActionMode().getTitle()));

        screen.onActionItemClicked(screen.actionModeHelper.getActionMode(), new androidx.appcompat.view.menu.ActionMenuItem(
                activity, 0, R.id.delete, 0, 0, "delete"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("-", "database"), rows(screen));
        assertFalse(screen.actionModeHelper.isActive());
        assertEquals(SyncableModel.STATUS_DELETED,
                App.getInstance().getHostsDBAdapter().getItemByLocalId(webId).getStatus());
    }

    @Test
    public void groupPickerOffersGroupsOnlyAndReportsTheShownOne() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        GroupDBModel[] picked = new GroupDBModel[1];
        GroupSelectFragment picker = GroupSelectFragment.newInstance(null, null);
        picker.setSelectListener(group -> picked[0] = group);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, picker).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("-", "[Prod]"), rows(picker));

        picker.navigateToGroup(prod.getIdInDatabase());
        assertTrue(picker.listItems.isEmpty());
        picker.onOptionsItemSelected(new androidx.appcompat.view.menu.ActionMenuItem(activity, 0, R.id.add, 0, 0, "add"));
        assertEquals("Prod", picked[0].getTitle());
    }

    @Test
    public void selectedGroupsReportTheirFirstParent() {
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
        assertEquals(List.of(2, prod.getIdInDatabase()), reported);
    }
}
