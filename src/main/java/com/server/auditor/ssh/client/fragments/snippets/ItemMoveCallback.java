package com.server.auditor.ssh.client.fragments.snippets;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

/**
 * Drag-and-drop callback for the rules list. Only vertical moves are offered, and each accepted
 * move is handed to RulesAdapter.moveItem.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final RulesAdapter adapter;

    ItemMoveCallback(RulesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void a(RecyclerView.ViewHolder viewHolder, int actionState) {
        // drag_elevation is applied only when the drag state starts. The superclass still runs for
        // every state.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            a.g.h.v.l(viewHolder.b,
                    viewHolder.b.getResources().getDimension(R.dimen.drag_elevation));
        }

        super.a(viewHolder, actionState);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.a(recyclerView, viewHolder);

        // Runs after the superclass and passes 0f, undoing the drag_elevation set when the drag
        // began.
        a.g.h.v.l(viewHolder.b, 0f);
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // UP and DOWN are the only directions passed. The second argument is 0.
        return ItemTouchHelper.Callback.d(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {

        final int fromPos = source.f();
        final int toPos = target.f();

        // A holder reporting NO_POSITION refuses the move without touching the adapter.
        if (fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION) {
            return false;
        }

        // The adapter's answer becomes the move result.
        return adapter.moveItem(fromPos ,toPos);
    }

    @Override
    public void b(RecyclerView.ViewHolder viewHolder, int direction) {
    }

}
