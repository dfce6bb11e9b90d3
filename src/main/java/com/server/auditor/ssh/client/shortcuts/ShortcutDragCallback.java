package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import a.g.h.v;

/**
 * Vertical drag-to-reorder only, with swipe flags 0. The moved item's position is saved through
 * orderListener.
 */
public class ShortcutDragCallback extends ItemTouchHelper.Callback {
   private final ItemMoveListener adapterModel;
   private ShortcutsFragment.ShortcutOrderRepairer orderListener;

   @Override
   public void a(RecyclerView.ViewHolder viewHolder, int actionState) {
      // 2: an item started being dragged, lift it
      if (actionState == 2) {
         View itemView = viewHolder.b;
         // Lifts the item by the drag_elevation dimension when action state 2 starts.
         v.l(itemView, itemView.getResources().getDimension(R.dimen.drag_elevation));
      }

      super.a(viewHolder, actionState);
   }

   @Override
   public void a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      super.a(recyclerView, viewHolder);
      // Puts back the 0 elevation in place of the drag_elevation lift, then saves the settled
      // position. A position of -1 or a null listener skips the save.
      v.l(viewHolder.b, 0.0F);
      int position = viewHolder.f();
      ShortcutsFragment.ShortcutOrderRepairer listener = this.orderListener;
      if (listener != null && position != -1) {
         listener.saveMovedItem(position);
      }

   }

   @Override
   public void b(RecyclerView.ViewHolder viewHolder, int direction) {
   }

   @Override
   public boolean b() {
      return false;
   }

   @Override
   public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
      int fromPosition = source.f();
      int toPosition = target.f();
      // A -1 on either side refuses the move, and the adapter is not reordered.
      if (fromPosition != -1 && toPosition != -1) {
         this.adapterModel.onItemMove(fromPosition, toPosition);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public int c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // drag up and down, no swipe
      return ItemTouchHelper.Callback.d(3, 0);
   }

   @Override
   public boolean c() {
      return false;
   }

   ShortcutDragCallback(ItemMoveListener adapterModel, ShortcutsFragment.ShortcutOrderRepairer orderListener) {
      this.adapterModel = adapterModel;
      this.orderListener = orderListener;
   }
}
