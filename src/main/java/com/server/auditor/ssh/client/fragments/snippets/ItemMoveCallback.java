/*
 * Drag-to-reorder rules for a RulesAdapter list: only vertical drags, no swipes and no long-press
 * start, so a drag has to be started explicitly on the ItemTouchHelper. The dragged row is raised
 * while moving and lowered again in clearView, and each move is handed to the adapter.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final RulesAdapter adapter;

    ItemMoveCallback(RulesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Elevation is raised only for the drag state; clearView puts it back to 0 once the drag ends.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            ViewCompat.setElevation(viewHolder.itemView,
                    viewHolder.itemView.getResources().getDimension(R.dimen.drag_elevation));
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        ViewCompat.setElevation(viewHolder.itemView, 0f);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /**
     * Returns false when either holder has no adapter position, as happens while it is being
     * removed or a layout is pending, so the move is not treated as done; otherwise the adapter's
     * moveItem result decides.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {

        final int fromPos = source.getAdapterPosition();
        final int toPos = target.getAdapterPosition();

        if (fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION) {
            return false;
        }

        return adapter.moveItem(fromPos ,toPos);
    }

    /**
     * Left empty because swiping is disabled in getMovementFlags.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

}
