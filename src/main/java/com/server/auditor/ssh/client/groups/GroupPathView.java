/*
 * Shows the chain of groups from the root down to the current group as a horizontal row of
 * tappable entries with arrow separators between them. setCurrentGroup fills pathIds by walking
 * parent ids through the group database adapter. rebuildViews then turns those ids back into
 * models and recreates every child of itemsLayout. Each entry's tag carries its group id for the
 * shared click listener, and navigateBack uses this by clicking the parent entry. At the root the
 * scroll view is detached from the container, and rebuildViews attaches it again.
 */
package com.server.auditor.ssh.client.groups;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.holders.ItemViewHolder;
import com.server.auditor.ssh.client.models.holders.ItemViewHolderImpl;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupPathView {

    private final GroupDBAdapter groupAdapter;
    /**
     * Group ids ordered from the top-most ancestor to the current group; empty means the root is
     * shown.
     */
    private final LinkedList<Long> pathIds = new LinkedList<>();

    private final View scrollView;
    final LinearLayout itemsLayout;
    /**
     * When false, the root entry reads all hosts and the row is removed at the root; when true, it
     * reads root groups and the row stays.
     */
    private boolean showRoot = false;
    private View.OnClickListener itemClickListener;
    private final Context context;
    private final ViewGroup container;

    public GroupPathView(Context context, ViewGroup container, View.OnClickListener itemClickListener) {
        this.context = context;
        this.container = container;
        // With a non-null root, View.inflate attaches the layout to the container and returns the
        // container, so the lookups below search inside it.
        android.view.View v = View.inflate(context, R.layout.path_view, container);

        itemsLayout = (LinearLayout) v.findViewById(R.id.path_items_lin_lay);
        scrollView = v.findViewById(R.id.host_group_path_horizontal_ScrollView);
        scrollView.setVisibility(View.VISIBLE);

        this.itemClickListener = itemClickListener;

        groupAdapter = App.getInstance().getGroupDBAdapter();

        scrollView.post(new ViewClearRunnable(this, container));
    }

    /**
     * A null model stands for the root entry, and an empty title falls back to a default string.
     * The tag's ItemViewHolder carries the group's database id, left unset for the root, which is
     * how the shared click listener learns which entry was tapped.
     */
    private View createItemView(GroupDBModel groupDBModel, boolean isLast) {
        TextView currentTextView;
        final View itemView = View.inflate(context, R.layout.item_header_groups_path, null);

        if (groupDBModel == null) {
            if (!showRoot) {
                currentTextView = (TextView) itemView.findViewById(R.id.header_text);
                currentTextView.setText(R.string.all_hosts);
                currentTextView.setTextColor(ThemeUtils.getThemeAttributeValue(context,
                        R.attr.accentUIColor));

            } else {
                currentTextView = (TextView) itemView.findViewById(R.id.header_text);
                currentTextView.setText(R.string.root_groups);
                currentTextView.setTextColor(ThemeUtils.getThemeAttributeValue(context,
                        R.attr.accentUIColor));
            }
        } else if (TextUtils.isEmpty(groupDBModel.getTitle())) {
            currentTextView = (TextView) itemView.findViewById(R.id.header_text);
            currentTextView.setText(R.string.default_string);
        } else {
            currentTextView = (TextView) itemView.findViewById(R.id.header_text);
            currentTextView.setText(groupDBModel.getTitle());
            currentTextView.setTypeface(null, Typeface.NORMAL);
            currentTextView.setTextColor(ThemeUtils.getThemeAttributeValue(context,
                    R.attr.accentUIColor));
        }

        ItemViewHolder itemViewHolder = new ItemViewHolderImpl();

        itemView.setOnClickListener(itemClickListener);

        if (groupDBModel != null)
            itemViewHolder.id = groupDBModel.getIdInDatabase();
        itemView.setTag(itemViewHolder);

        return itemView;
    }

    private View createSeparatorView() {

        final View itemView = View.inflate(context, R.layout.item_header_groups_path, null);
        itemView.setClickable(false);
        TextView currentTextView = (TextView) itemView.findViewById(R.id.header_text);
        currentTextView.setText("\u276F");
        currentTextView.setTypeface(null, Typeface.NORMAL);
        currentTextView.setTextColor(ThemeUtils.getThemeAttributeValue(context,
                R.attr.accentUIColor));
        // The context must be an Activity for this cast. The padding is 10 dp in pixels; for
        // example, density 2.0 gives 20 px above and below the arrow.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int paddingPx = (int) (displayMetrics.density * 10);

        currentTextView.setPadding(0,
                paddingPx,
                0,
                paddingPx);
        return itemView;
    }

    /**
     * On appear, fades from half to full alpha while scaling Y from 0 to 1; on disappear, does the
     * reverse. Each runs over 300 ms with no start delay, and ContainerClearListener is notified
     * when the disappear animation finishes.
     */
    private void setTransitions(ViewGroup container) {

        LayoutTransition layoutTransition = new LayoutTransition();

        AnimatorSet transitionIn = new AnimatorSet();
        transitionIn.setDuration(300).playTogether(ObjectAnimator.ofFloat(scrollView, "alpha", 0.5f, 1),
                ObjectAnimator.ofFloat(scrollView, "scaleY", 0f, 1));

        layoutTransition.setAnimator(LayoutTransition.APPEARING, transitionIn);

        AnimatorSet transitionOut = new AnimatorSet();
        transitionOut.setDuration(300).playTogether(ObjectAnimator.ofFloat(scrollView, "alpha", 1, 0.5f),
                ObjectAnimator.ofFloat(scrollView, "scaleY", 1, 0f));

        transitionOut.addListener(new ContainerClearListener(this));

        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, transitionOut);

        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
        layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);

        container.setLayoutTransition(layoutTransition);

    }

    private void loadPath(Long groupId) {

        pathIds.clear();

        if (groupId == null)
            return;

        // Walks up the parent chain, so the root ends up first
        while (groupId != null) {
            // Example: group 7, whose parent is 3, whose parent is null, gives [7] and then [3,
            // 7]. If a lookup finds no group, the walk stops and that id stays at the front.
            pathIds.add(0, groupId);
            GroupDBModel currentGroup = groupAdapter.getItemByLocalId(groupId);
            groupId = currentGroup != null ? currentGroup.getParentGroupId() : null;
        }
    }

    /**
     * Recreates all children in the order root, then a separator and an entry for each group, so n
     * groups give 1 + 2n children; navigateBack depends on this order.
     */
    private void rebuildViews() {

        List<GroupDBModel> pathGroups = getPathGroups();

        if (context == null)
            return;

        if (itemsLayout != null) {
            itemsLayout.removeAllViews();

            int groupsCount = pathGroups.size();
            itemsLayout.addView(createItemView(null, groupsCount < 1));

            for (int i = 0; i < groupsCount; ++i) {
                GroupDBModel currentGroup = pathGroups.get(i);
                View groupView = createItemView(currentGroup, i == groupsCount - 1);
                itemsLayout.addView(createSeparatorView());
                itemsLayout.addView(groupView);

                // Animates scrollX toward the row's width from the last layout pass so the deep
                // end of the path comes into view; it is started once per group.
                ObjectAnimator.ofInt(scrollView, "scrollX", itemsLayout.getWidth()).start();
            }
            // Re-attaches the row at the top of the container if setCurrentGroup detached it at
            // the root.
            if (scrollView.getParent() == null)
                container.addView(scrollView, 0);
        }
    }

    /**
     * Looks up each path id in order; an id with no group yields a null entry, which
     * createItemView renders as the root label.
     */
    private List<GroupDBModel> getPathGroups() {
        List<GroupDBModel> pathGroups = new ArrayList<>();

        for (Long groupId : pathIds) {
            pathGroups.add(App.getInstance().getGroupDBAdapter().getItemByLocalId(groupId));
        }

        return pathGroups;
    }

    public void enableTransitions(ViewGroup container) {
        setTransitions(container);
    }

    /**
     * Null or -1 means the root. With showRoot false, this detaches the row, clears the path and
     * returns without rebuilding; otherwise the path is reloaded and all entries are rebuilt.
     */
    public void setCurrentGroup(Long groupId) {
        if (groupId == null || groupId == -1) { // root group
            if (itemsLayout != null && scrollView.getParent() != null)
                if (!showRoot)
                    container.removeView(scrollView);
            pathIds.clear();
            if (!showRoot) return;
        }
        loadPath(groupId);
        rebuildViews();
    }

    /**
     * Returns true when there is nothing left to go back to inside the path. Otherwise it clicks
     * the entry three from the end, which is the parent, since the entry in between is a
     * separator. With children root, sep, A, sep, B it clicks A; with only root, sep, A it clicks
     * the root.
     */
    public boolean navigateBack() {
        if (pathIds.size() == 0)
            return true;

        if (itemsLayout.getChildCount() >= 3) {
            View upperView = itemsLayout
                    .getChildAt(itemsLayout.getChildCount() - 3);
            upperView.performClick();
            return false;
        } else {
            return true;
        }
    }
}
