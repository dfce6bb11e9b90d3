package com.server.auditor.ssh.client.ui.chaining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.server.auditor.ssh.client.groups.HostsFragment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The chain hosts editor: hosts picked into the chain, cleared, saved. */
@RunWith(RobolectricTestRunner.class)
public class ChainingHostsTest {

    private SshNavigationDrawerActivity activity;
    private Host target;

    private static Host addHost(String address, String alias) throws Exception {
        SshProperties ssh = new SshProperties();
        ssh.setPort(22);
        long id = App.getInstance().getHostsManager().addHost(new Host(address, alias, ssh, null, null, null, false));
        return App.getInstance().getHostsDBAdapter().getApplicationModel(id);
    }

    @Before
    public void openLauncher() throws Exception {
        addHost("web.example", "web");
        addHost("db.example", "database");
        target = addHost("target.example", "target");
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    private ChainingHostsFragment open(ChainingHost chain, List<ChainingHost> saved) {
        ChainingHostsFragment editor = ChainingHostsFragment.newInstance("target.example", chain, target);
        editor.setListener(saved::add);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, editor).addToBackStack(null).commit();
        idle();
        return editor;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> rows(View parent, int listId) {
        RecyclerView list = parent.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The chain's rows, in order. */
    private static List<String> chain(ChainingHostsFragment editor) {
        List<String> names = new ArrayList<>();
        for (View row : rows(editor.getView(), R.id.hostsRecyclerView)) {
            names.add(text(row, android.R.id.text1));
        }
        return names;
    }

    /** Taps the picker, checks the hosts it offers, taps the named one. */
    private void pick(ChainingHostsFragment editor, List<String> offered, String alias) {
        ((ViewGroup) editor.getView().findViewById(R.id.host_picker_root)).getChildAt(0).performClick();
        idle();
        Fragment picker = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<String> hosts = new ArrayList<>();
        View picked = null;
        for (View row : rows(picker.getView(), R.id.recycler_view)) {
            if (row.findViewById(R.id.header_text) != null) {
                hosts.add(text(row, R.id.header_text));
                picked = alias.equals(text(row, R.id.header_text)) ? row : picked;
            }
        }
        assertEquals(offered, hosts);
        picked.findViewById(R.id.clickable_layout).performClick();
        idle();
    }

    @Test
    public void pickedHostsGoToTheFrontAndAreSavedInOrder() {
        List<ChainingHost> saved = new ArrayList<>();
        ChainingHostsFragment editor = open(new ChainingHost(), saved);
        assertEquals("Connection to target.example", text(editor.getView(), R.id.connectionToTextView));
        assertEquals(View.INVISIBLE, editor.getView().findViewById(R.id.clearAllButton).getVisibility());

        pick(editor, List.of("database", "web"), "web");
        pick(editor, List.of("database"), "database");
        assertEquals(List.of("database", "web"), chain(editor));
        assertEquals("Connection to db.example", text(editor.getView(), R.id.connectionToTextView));
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.clearAllButton).getVisibility());

        editor.getView().findViewById(R.id.clearAllButton).performClick();
        assertEquals(List.of(), chain(editor));
        assertEquals("Connection to target.example", text(editor.getView(), R.id.connectionToTextView));
        assertEquals(View.INVISIBLE, editor.getView().findViewById(R.id.clearAllButton).getVisibility());

        pick(editor, List.of("database", "web"), "database");
        pick(editor, List.of("web"), "web");
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();

        assertEquals(1, saved.size());
        List<String> savedChain = new ArrayList<>();
        for (Host host : saved.get(0).getHostList()) {
            savedChain.add(host.getHeaderText());
        }
        assertEquals(List.of("web", "database"), savedChain);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HostsFragment);
    }

    @Test
    public void aGivenChainIsShownAndClearingCollapsesItsList() throws Exception {
        List<Host> hosts = new ArrayList<>();
        hosts.add(App.getInstance().getHostsDBAdapter().getItemsForBaseAdapter().get(0));
        ChainingHost chain = new ChainingHost(7L, hosts);
        List<ChainingHost> saved = new ArrayList<>();
        ChainingHostsFragment editor = open(chain, saved);
        assertEquals(List.of("web"), chain(editor));
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.clearAllButton).getVisibility());

        View expandable = editor.getView().findViewById(R.id.expandable_layout);
        idle();
        assertTrue(expandable.getHeight() > 0);
        editor.getView().findViewById(R.id.clearAllButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, expandable.getHeight());

        shadowOf(activity).clickMenuItem(R.id.save);
        assertSame(chain, saved.get(0));
        assertEquals(List.of(), chain.getHostList());
    }
}
