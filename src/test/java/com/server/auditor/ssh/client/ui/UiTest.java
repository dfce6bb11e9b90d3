/*
 * Exercises shared UI helpers on a bare AppCompatActivity that is rebuilt before each test: theme
 * lookup and menu tinting, an adaptive grid, a search hint, checkable rows with their flip
 * animation, a scroll-with-background fragment wrapper and a text field check. The nested classes
 * supply what these need: an adapter of four rows built in code with the view ids the row holder
 * finds, a listener that records its last callback as a string, and a fragment wrapping one
 * TextView.
 */
package com.server.auditor.ssh.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.ui.holders.CheckableViewHolder;
import com.server.auditor.ssh.client.ui.layout.ScrollFragmentWithBg;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Themes, the adaptive grid, search hints, checkable rows, layout wrappers, flips, field checks. */
@RunWith(RobolectricTestRunner.class)
public class UiTest {

    /**
     * Rebuilt by setUp for each test, so content views and fragments never carry over between
     * tests.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void themesAndMenuTintFollowTheStoredTheme() {
        ThemeUtils.applyTheme(activity, 1);
        assertEquals(Color.WHITE, ThemeUtils.getThemeAttributeValue(activity, R.attr.toolbarElementColor));
        // With no context the lookup gives 0 rather than a color.
        assertEquals(0, ThemeUtils.getThemeAttributeValue(null, R.attr.toolbarElementColor));

        // The theme is stored in preferences before tinting; the asserts show only the ordinary
        // item gets a color filter, while the unsynced_data item keeps its icon untinted.
        TermiusStorage.getInstance().getPreferences().edit().putString(TermiusStorage.THEME_KEY, "2").apply();
        // The PopupMenu is only a source of a real Menu to add items to.
        Menu menu = new androidx.appcompat.widget.PopupMenu(activity, new View(activity)).getMenu();
        menu.add(0, 1, 0, "edit").setIcon(new ColorDrawable(Color.RED));
        menu.add(0, R.id.unsynced_data, 0, "unsynced").setIcon(new ColorDrawable(Color.RED));
        ThemeUtils.tintMenuItems(menu, false);
        assertNotNull(menu.getItem(0).getIcon().getColorFilter());
        assertNull(menu.getItem(1).getIcon().getColorFilter());
    }

    @Test
    public void gridColumnsFollowTheListWidthAndNegativeTypesSpanTheRow() {
        RecyclerView list = new RecyclerView(activity);
        // No listener is needed since nothing is clicked; the adapter gives type -1 at position 0
        // and 1 elsewhere.
        list.setAdapter(new RowsAdapter(null));
        // A 300-pixel-wide list with 100 passed to attach gives the 3 columns asserted below (300
        // / 100 = 3).
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 200));
        AdaptiveGridController controller = new AdaptiveGridController();
        controller.attach(activity, list, 100);
        // Idling runs the pending layout so the controller can measure the list.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, controller.getLayoutManager().getSpanCount());
        // Position 0 has a negative type and spans all 3 columns; position 1 takes one.
        assertEquals(3, controller.getLayoutManager().getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, controller.getLayoutManager().getSpanSizeLookup().getSpanSize(1));
        controller.detach();
    }

    @Test
    public void searchHintShowsOnlyWhileFilteringWithoutAQuery() {
        FrameLayout container = new FrameLayout(activity);
        TextView hint = new TextView(activity);
        // The controller finds the hint by this id inside the container it is bound to.
        hint.setId(R.id.empty_hint);
        container.addView(hint);
        TextView searchText = new TextView(activity);
        SearchHintController controller = new SearchHintController();
        controller.setHintResId(R.string.required_field);
        controller.bindHintView(container);
        controller.setSearchText(searchText);

        // While filtering, an empty query shows the container with the hint; a query hides it and
        // shows searchText with the query quoted.
        controller.updateSearchState(true, "");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Required field", hint.getText().toString());
        controller.updateSearchState(true, "web");
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, searchText.getVisibility());
        assertEquals("Nothing found for 'web'", searchText.getText().toString());
    }

    @Test
    public void checkableRowsFlipAndReportClicks() {
        RecordingListener listener = new RecordingListener();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        list.setAdapter(new RowsAdapter(listener));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        Row row = (Row) list.findViewHolderForAdapterPosition(1);
        // Binding as checked hides the icon and shows the checker.
        row.bind("b", true);
        assertEquals(View.GONE, row.getIconImage().getVisibility());
        assertEquals(View.VISIBLE, row.getCheckerImage().getVisibility());

        // The asserts pin the mapping: a click on the flip area reports a long click, a click on
        // the text reports a click, and a long press there reports a check.
        row.itemView.findViewById(R.id.checkLayoutFlipAnimation).performClick();
        assertEquals("long 1", listener.last);
        row.itemView.findViewById(R.id.clickable_layout).performClick();
        assertEquals("click 1", listener.last);
        assertTrue(row.itemView.findViewById(R.id.clickable_layout).performLongClick());
        assertEquals("check 1", listener.last);

        // The callback was captured by the click above; selecting with 300 starts a FlipAnimation
        // on the icon's parent, the check layout.
        listener.callback.onSelectionChanged(true, 300);
        assertTrue(((View) row.getIconImage().getParent()).getAnimation() instanceof FlipAnimation);
    }

    @Test
    public void flipShowsTheSecondViewPastHalfway() {
        View from = new View(activity);
        View to = new View(activity);
        // The target starts hidden so the swap can be seen.
        to.setVisibility(View.GONE);
        FlipAnimation flip = new FlipAnimation(from, to);
        flip.initialize(100, 100, 100, 100);
        flip.setStartTime(0);
        // At time 200 the first view is still shown; by 500 the views have swapped, so the switch
        // falls between the two.
        flip.getTransformation(200, new Transformation());
        assertEquals(View.VISIBLE, from.getVisibility());
        flip.getTransformation(500, new Transformation());
        assertEquals(View.GONE, from.getVisibility());
        assertEquals(View.VISIBLE, to.getVisibility());
    }

    @Test
    public void contentIsWrappedInTheBackgroundLayout() {
        WrappedFragment plain = new WrappedFragment();
        WrappedFragment bare = new WrappedFragment();
        Bundle args = new Bundle();
        // This flag asks the wrapper to leave the colored background unset.
        args.putBoolean("without_bg", true);
        bare.setArguments(args);
        // commitNow creates both fragments' views at once, so they can be checked straight away.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, plain).add(android.R.id.content, bare).commitNow();

        ViewGroup frame = plain.getView().findViewById(R.id.content_frame);
        // The wrapper places the fragment's own view as the frame's first child and stretches the
        // frame to full width.
        assertSame(plain.content, frame.getChildAt(0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);
        assertNotNull(plain.getView().findViewById(R.id.colored_background).getBackground());
        assertNull(bare.getView().findViewById(R.id.colored_background).getBackground());
    }

    @Test
    public void fieldValidationShowsAndClearsTheError() {
        MaterialEditText field = new MaterialEditText(activity);
        TextFieldValidator validator = new TextFieldValidator(field);
        // Three spaces fail a non-empty check, so the validator tests trimmed text.
        field.setText("   ");
        assertFalse(validator.validateResource(R.string.required_field, text -> !text.isEmpty()));
        assertEquals("Required field", field.getError().toString());
        // New text alone clears the error, with no new validate call.
        field.setText("host");
        assertNull(field.getError());
        assertTrue(validator.validate(text -> !text.isEmpty()));
        // A null check makes validate return false.
        assertFalse(validator.validate(null));
    }

    /**
     * Public and static so the fragment manager can create it again on its own.
     */
    public static class WrappedFragment extends ScrollFragmentWithBg {
        View content;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
            content = new TextView(getActivity());
            return wrapInScrollWithBackground(content);
        }
    }

    /**
     * Only a click keeps the callback; the row test uses it afterwards to start a flip.
     */
    static class RecordingListener implements ItemActionListener {
        String last;
        SelectionCallback callback;

        @Override
        public void onItemClick(int i, SelectionCallback callback) {
            last = "click " + i;
            this.callback = callback;
        }

        @Override
        public boolean onItemCheck(int i, SelectionCallback callback) {
            last = "check " + i;
            // Returns true so the check counts as handled.
            return true;
        }

        @Override
        public boolean onItemLongClick(int i, SelectionCallback callback) {
            last = "long " + i;
            return true;
        }
    }

    static class Row extends CheckableViewHolder<String> {
        Row(View itemView, ItemActionListener listener) {
            super(itemView, listener);
        }

        @Override
        protected void updateState(String item, boolean isChecked) {
            // Only the header is set here; the asserts show the base bind handles icon and checker
            // visibility.
            getHeaderText().setText(item);
        }
    }

    static class RowsAdapter extends RecyclerView.Adapter<Row> {
        private final ItemActionListener listener;

        RowsAdapter(ItemActionListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Built in code with the ids the holder looks up: a flip area with an icon and a
            // checker, and a clickable area with the header.
            LinearLayout row = new LinearLayout(parent.getContext());
            FrameLayout check = new FrameLayout(parent.getContext());
            check.setId(R.id.checkLayoutFlipAnimation);
            ImageView icon = new ImageView(parent.getContext());
            icon.setId(R.id.icon_image);
            View checker = new View(parent.getContext());
            checker.setId(R.id.checkerImage);
            check.addView(icon);
            check.addView(checker);
            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setId(R.id.clickable_layout);
            TextView header = new TextView(parent.getContext());
            header.setId(R.id.header_text);
            texts.addView(header);
            row.addView(check);
            row.addView(texts);
            return new Row(row, listener);
        }

        @Override
        public void onBindViewHolder(@NonNull Row holder, int position) {
            holder.bind("row " + position, false);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 gets a negative type, which the grid turns into a full-row span.
            return position == 0 ? -1 : 1;
        }

        @Override
        public int getItemCount() {
            // A fixed four rows, enough for position 1 to be laid out and found by the tests.
            return 4;
        }
    }
}
