/*
 * ItemTouchHelper callback for reordering the shortcut list by vertical drag only. Moves are
 * forwarded by adapter position to the ItemMoveListener, and the dragged row is raised in z while
 * held. When the drag ends, the row is flattened and its final position is passed to the order
 * repairer to persist. Swipe and long-press drag are both off, so a drag has to be started through
 * ItemTouchHelper.startDrag.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import androidx.core.view.ViewCompat;

public class ShortcutDragCallback extends ItemTouchHelper.Callback {
   private final ItemMoveListener adapterModel;
   /**
    * May be null; clearView then skips saving the moved row.
    */
   private ShortcutsFragment.ShortcutOrderRepairer orderListener;

   @Override
   public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      // 2: an item started being dragged, lift it
      if (actionState == 2) {
         View itemView = viewHolder.itemView;
         // The lift height comes from the drag_elevation dimension resource.
         ViewCompat.setTranslationZ(itemView, itemView.getResources().getDimension(R.dimen.drag_elevation));
      }

      super.onSelectedChanged(viewHolder, actionState);
   }

   @Override
   public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      super.clearView(recyclerView, viewHolder);
      // Resets the elevation set in onSelectedChanged.
      ViewCompat.setTranslationZ(viewHolder.itemView, 0.0F);
      int position = viewHolder.getAdapterPosition();
      ShortcutsFragment.ShortcutOrderRepairer listener = this.orderListener;
      // -1 is RecyclerView.NO_POSITION, meaning the holder no longer has an adapter position;
      // nothing is saved then.
      if (listener != null && position != -1) {
         listener.saveMovedItem(position);
      }

   }

   @Override
   public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
   }

   @Override
   public boolean isItemViewSwipeEnabled() {
      return false;
   }

   @Override
   public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
      int fromPosition = source.getAdapterPosition();
      int toPosition = target.getAdapterPosition();
      // Returning false for an unpositioned holder tells ItemTouchHelper that the move did not
      // happen.
      if (fromPosition != -1 && toPosition != -1) {
         this.adapterModel.onItemMove(fromPosition, toPosition);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // drag up and down, no swipe
      return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
   }

   @Override
   public boolean isLongPressDragEnabled() {
      // Long press never starts a drag here.
      return false;
   }

   ShortcutDragCallback(ItemMoveListener adapterModel, ShortcutsFragment.ShortcutOrderRepairer orderListener) {
      this.adapterModel = adapterModel;
      this.orderListener = orderListener;
   }
}
