/*
 * Stores two tags through the app's tag API adapter, shows TagManagerFragment in the drawer
 * activity with "prod" passed in as the current choice, and checks that picking and swipe-deleting
 * a row reach both the listener and the database. The Recorder listener holds the titles from the
 * latest selection callback and the last deleted tag, so assertions read its fields after each UI
 * action. The list is measured and laid out by hand so its view holders exist. The swipe is drawn
 * through SwipeItemCallback wrapping TagSwipeCallback, raw touch events then land on the uncovered
 * strip, and the main looper is idled before the listener, the adapter count and the stored status
 * are checked.
 */
package com.server.auditor.ssh.client.settings.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.SwipeItemCallback;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The tag chooser: pick tags, and swipe a row to edit or delete it. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    /**
     * Captures the fragment's callbacks; onTagUpdated is left empty because this test never edits
     * a tag.
     */
    static class Recorder implements TagManagerFragment.TagListener {
        final List<String> selected = new ArrayList<>();
        TagDBModel deleted;

        @Override
        public void onTagsSelected(List<TagDBModel> tags) {
            // Cleared on each call, so the list reflects only the latest selection and not every
            // earlier callback added together.
            selected.clear();
            for (TagDBModel tag : tags) {
                // The callback can pass unselected tags as well, and only those flagged selected
                // are recorded.
                if (tag.isSelected()) {
                    selected.add(tag.getTitle());
                }
            }
        }

        @Override
        public void onTagUpdated(TagDBModel tag) {
        }

        @Override
        public void onTagDeleted(TagDBModel tag) {
            // Only the last deleted tag is kept; it stays null until a delete callback arrives.
            deleted = tag;
        }
    }

    /**
     * Builds an event whose down time and event time are both "now", with meta state 0, and
     * dispatches it to the RecyclerView so its touch listeners see it as a real finger.
     */
    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void tagsArePickedAndASwipedRowIsDeleted() {
        TagDBModel prod = new TagDBModel("prod");
        // postItem returns the new row's id, which is stored as the local id so it can be looked
        // up again by getItemByLocalId.
        prod.setIdInDatabase(App.getInstance().getTagApiAdapter().postItem(prod));
        TagDBModel web = new TagDBModel("web");
        web.setIdInDatabase(App.getInstance().getTagApiAdapter().postItem(web));

        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        Recorder recorder = new Recorder();
        TagManagerFragment tags = new TagManagerFragment();
        // Must run before the fragment is committed; "prod" starts chosen, so selecting "web"
        // later reports both titles.
        tags.setTags(recorder, Collections.singletonList(prod));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, tags).commitNow();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.tags_recycler_view);
        // Under Robolectric nothing lays out the list, so it is measured at exactly 1000 x 2000
        // and laid out; without this findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);

        // Position 1 is "web"; clicking it adds it to the chosen "prod", giving the two titles in
        // list order.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(List.of("prod", "web"), recorder.selected);

        // Drag the first row 400 px left: its edit and delete buttons show; lift, then tap delete.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The callback is not attached through an ItemTouchHelper, so onChildDraw is called
        // directly to put the row into its swiped state.
        SwipeItemCallback swipe = new SwipeItemCallback(new TagSwipeCallback(tags));
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
        // A dX of -400 with isCurrentlyActive true draws the row shifted left. On a 1000 px wide
        // list this uncovers x 600 to 1000.
        swipe.onChildDraw(canvas, list, row, -400, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        // The vertical centre of the row, so every touch falls inside it.
        float y = row.itemView.getTop() + row.itemView.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_UP, 600, y);
        // x 900 lies in the 600 to 1000 strip uncovered by the -400 shift.
        touch(list, MotionEvent.ACTION_DOWN, 900, y);
        touch(list, MotionEvent.ACTION_UP, 900, y);
        // Runs the work posted by the tap so the delete reaches the listener, adapter and database
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("prod", recorder.deleted.getTitle());
        // Only "web" is left in the adapter.
        assertEquals(1, tags.adapter.getItemCount());
        // The row is not removed: it is still found by its local id, now marked STATUS_DELETED.
        assertEquals(SyncableModel.STATUS_DELETED,
                App.getInstance().getTagDBAdapter().getItemByLocalId(prod.getIdInDatabase()).getStatus());
        assertTrue(App.getInstance().getTagDBAdapter().getItemListWhichNotDeleted().stream()
                .noneMatch(tag -> tag.getTitle().equals("prod")));
    }
}
