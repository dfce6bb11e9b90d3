package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The snippet list. No screen in the build opens it yet (the terminal's commands panel and the
 * host editor are staged), so it is hosted in the launcher the way those callers host it: in a
 * content_frame, which its editors and target pickers then replace, on the back stack.
 */
@RunWith(RobolectricTestRunner.class)
public class SnippetsTest {

    SshNavigationDrawerActivity launcher;
    SnippetsFragment list;

    @Before
    public void setUp() {
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        list = new SnippetsFragment();
        FrameLayout contentFrame = new FrameLayout(launcher);
        contentFrame.setId(R.id.content_frame);
        ((ViewGroup) launcher.findViewById(R.id.main_content)).addView(contentFrame);
        launcher.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, list).commit();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown() {
        idle();
        return launcher.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The floating menu's button the list added with this label. */
    FloatingActionButton fabButton(int label) {
        ViewGroup menu = (ViewGroup) launcher.findViewById(R.id.fab_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton
                    && launcher.getString(label).equals(((FloatingActionButton) child).getLabelText())) {
                return (FloatingActionButton) child;
            }
        }
        throw new AssertionError("no button " + launcher.getString(label));
    }

    static View row(RecyclerView recycler, int position) {
        idle();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 4000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.header_text)).getText().toString();
    }

    private void save() {
        assertTrue(shadowOf(launcher).clickMenuItem(R.id.save));
        idle();
    }

    @Test
    public void snippetIsCreatedEditedAndDeleted() {
        fabButton(R.string.snippet_new).performClick();
        SnippetFragment editor = (SnippetFragment) shown();
        ((EditText) editor.getView().findViewById(R.id.editForTitleOfSnippet)).setText("uptime");
        ((EditText) editor.getView().findViewById(R.id.editForSnippetScript)).setText("uptime -p");
        save();

        List<SnippetDBModel> saved = App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, saved.size());
        assertEquals("uptime -p", saved.get(0).getExpression());
        assertEquals(SyncableModel.STATUS_CHANGED, saved.get(0).getStatus());
        assertEquals("uptime", title(row(list.recyclerView, 1)));

        // edit: select the row, then Edit in the selection's menu
        row(list.recyclerView, 1).findViewById(R.id.clickable_layout).performLongClick();
        list.onActionItemClicked(list.selectionHelper.getActionMode(), new ActionMenuItem(launcher, 0, R.id.edit, 0, 0, "edit"));
        editor = (SnippetFragment) shown();
        EditText script = editor.getView().findViewById(R.id.editForSnippetScript);
        assertEquals("uptime -p", script.getText().toString());
        script.setText("uptime -s");
        save();
        assertEquals("uptime -s", App.getInstance().getSnippetDBAdapter().getItemByLocalId(saved.get(0).getIdInDatabase()).getExpression());

        // delete
        row(list.recyclerView, 1).findViewById(R.id.clickable_layout).performLongClick();
        list.onActionItemClicked(list.selectionHelper.getActionMode(), new ActionMenuItem(launcher, 0, R.id.delete, 0, 0, "delete"));
        idle();
        assertEquals(SyncableModel.STATUS_DELETED,
                App.getInstance().getSnippetDBAdapter().getItemByLocalId(saved.get(0).getIdInDatabase()).getStatus());
        assertEquals(0, list.adapter.getItemCount());
    }

    @Test
    public void aSnippetWithoutScriptIsNotSaved() {
        fabButton(R.string.snippet_new).performClick();
        SnippetFragment editor = (SnippetFragment) shown();
        ((EditText) editor.getView().findViewById(R.id.editForTitleOfSnippet)).setText("nothing to run");
        save();
        assertEquals(0, App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().size());
        assertEquals(editor, shown());
    }
}
