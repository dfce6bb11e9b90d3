/*
 * Screen that lists shortcut groups from the shortcuts database, with drag reordering, delete with
 * undo, adding through a dialog and restoring defaults. The items list is shared state:
 * reloadItems rebuilds it from the database, while delete and undo edit it in place and then write
 * the change to the database. Order values are doubles; repairOrder spaces them 100 apart, and
 * undo places a restored item between its neighbours. onCreate builds the adapter before
 * onCreateView attaches it, and onResume reloads the list each time the screen returns.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.ShortcutsTrainItem;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.events.ShortcutsOpenedEvent;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.ui.layout.FragmentWithBg;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.SnackbarFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ShortcutsFragment extends FragmentWithBg {
   ItemTouchHelper itemTouchHelper;
   private ShortcutsAdapter adapter;
   private ShortcutsTrainDBAdapter dbAdapter;
   private TextView emptyText;
   /**
    * The list the adapter shows. reloadItems clears and refills this same instance rather than
    * replacing it.
    */
   private List<ShortcutsTrainItem> items = new ArrayList<>();
   private RecyclerView recyclerView;
   /**
    * The snackbar and undoListener persist across deletions, so deletes made while the snackbar is
    * shown join one undo batch.
    */
   private Snackbar snackbar;
   private UndoClickListener undoListener;

   private RecyclerView.LayoutManager createLayoutManager() {
      return new LinearLayoutManager(this.getActivity());
   }

   private OnShortcutDeleteListener createDeleteAction() {
      return new ShortcutDeleteAction(this);
   }

   private OnShortcutOrderChangeListener createOrderChangeAction() {
      return new ShortcutOrderChangeAction(this);
   }

   /**
    * Hides the floating action button with animation, and does nothing when there is no button.
    */
   final void showAddButton() {
      FloatingActionButton fab = this.getFab();
      if (fab != null) {
         fab.hide(true);
      }

   }

   private void refreshAndScrollToTop() {
      this.reloadItems();
      this.adapter.notifyDataSetChanged();
      this.recyclerView.smoothScrollToPosition(0);
   }

   final void showAddGroupDialog() {
      FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
      CreateShortcutsDialogFragment dialog = new CreateShortcutsDialogFragment();
      // Tablets show the dialog floating. Phones add it as a fragment over the drawer layout with
      // a back-stack entry, so Back removes it.
      if (this.getResources().getBoolean(R.bool.isTablet)) {
         dialog.show(fragmentManager, "default");
      } else {
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         // 4097 is FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
         transaction.setTransition(4097);
         transaction.add(R.id.drawer_layout, dialog);
         transaction.addToBackStack((String) null);
         transaction.commit();
      }

   }

   private void showAddButtonFab() {
      FloatingActionButton fab = this.getFab();
      if (fab != null) {
         fab.show(true);
      }

   }

   private void reloadItems() {
      List<ShortcutsTrainDBModel> models = this.dbAdapter.getItemList(null);
      // Cleared and refilled in place so the adapter and the undo logic keep working on one list,
      // in the order the database returned.
      this.items.clear();

      for (int i = 0; i < models.size(); ++i) {
         ShortcutsTrainDBModel model = models.get(i);
         ShortcutsTrainItem item = new ShortcutsTrainItem(model);
         this.items.add(item);
      }

      this.adapter.setItems(this.items);
      // The empty-state text shows only when the database returned no rows.
      if (this.items.size() == 0) {
         this.emptyText.setVisibility(View.VISIBLE);
      } else {
         this.emptyText.setVisibility(View.GONE);
      }

   }

   /**
    * Static entry point that reaches the private deleteItem from outside the instance.
    */
   static void deleteItemAt(ShortcutsFragment fragment, int position) {
      fragment.deleteItem(position);
   }

   private void loadPromoImage(View view) {
      SimpleDraweeView promoImage = (SimpleDraweeView) view.findViewById(R.id.shortcut_promo_image_view);
      // Pro users see the premium keyboard preview, everyone else the free one.
      if (TermiusStorage.getInstance().isProModeActive()) {
         promoImage.setActualImageResource(R.drawable.premium_keyboard_preview);
      } else {
         promoImage.setActualImageResource(R.drawable.free_keyboard_preview);
      }

   }

   /**
    * Removes the row at position from the list and, for a stored row, from the database, then
    * records it for undo. If an earlier delete snackbar is still shown, the same undo listener
    * collects this deletion and the text shows the batch size; otherwise a new listener and
    * snackbar start a fresh batch.
    */
   private void deleteItem(int position) {
      ShortcutsTrainItem item = this.adapter.getItem(position);
      this.items.remove(position);
      this.adapter.setItems(this.items);
      this.adapter.notifyDataSetChanged();
      // Only positive ids are removed from the database; a row with id 0 or less skips this step.
      if (item.getId() > 0L) {
         this.dbAdapter.removeItemByLocalId(item.getId());
      }

      Snackbar currentSnackbar = this.snackbar;
      if (currentSnackbar != null && currentSnackbar.isShown()) {
         if (this.snackbar.isShown()) {
            // getDeletedCount is read before the push below, hence the +1. For example, a second
            // delete in a batch shows 2.
            this.snackbar.setText(String.valueOf(this.undoListener.getDeletedCount() + 1) + " " + this.getString(R.string.shortcut_groups_deleted));
         }
      } else {
         this.undoListener = new UndoClickListener();
         currentSnackbar = SnackbarFactory.make(this.getActivity(), this.recyclerView, R.string.shortcuts_group_deleted_snackbar, 0);
         currentSnackbar.setAction(R.string.undo, this.undoListener);
         currentSnackbar.setActionTextColor(ContextCompat.getColor(this.getActivity(), R.color.accent));
         this.snackbar = currentSnackbar;
      }

      // The listener is always set by this point. The position recorded is the index before
      // removal, which undo uses to reinsert the row.
      this.undoListener.pushDeleted(new DeletedShortcut(position, item));
      this.snackbar.show();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View view = inflater.inflate(R.layout.shortcuts_fragment, container, false);
      view = this.wrapWithBackground(view, R.layout.base_fragment_with_bg, R.dimen.layout_util_no_top_margin);
      ActionBar actionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
      if (actionBar != null) {
         actionBar.setTitle(R.string.shortcuts_title);
      }

      this.loadPromoImage(view);
      this.recyclerView = (RecyclerView) view.findViewById(R.id.shortcuts_recycler);
      this.recyclerView.setAdapter(this.adapter);
      this.recyclerView.setLayoutManager(this.createLayoutManager());
      this.emptyText = (TextView) view.findViewById(R.id.empty_text);
      this.emptyText.setVisibility(View.GONE);
      // The adapter serves as the ItemMoveListener, and a new ShortcutOrderRepairer saves the
      // result when a drag ends.
      ShortcutDragCallback dragCallback = new ShortcutDragCallback(this.adapter, new ShortcutOrderRepairer());
      this.itemTouchHelper = new ItemTouchHelper(dragCallback);
      this.itemTouchHelper.attachToRecyclerView(this.recyclerView);

      // The view model is scoped to the activity, not this fragment. Each emitted value reloads
      // the list through ShortcutsObserver, and observation ends with the view's lifecycle.
      ViewModelProviders.of(this.getActivity()).get(CreateShortcutsViewModel.class).getShortcutsCreate().observe(getViewLifecycleOwner(), new ShortcutsObserver(this));
      // Pairs with the FlagHolder(true) posted in onDestroyView().
      EventBus.getInstance().post(new FlagHolder(false));
      return view;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Reloads only for request code 1234 with result code 0, which is Activity.RESULT_CANCELED.
      if (requestCode == 1234 && resultCode == 0) {
         this.refreshAndScrollToTop();
      }

   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
      menuInflater.inflate(R.menu.shortcuts_option_menu, menu);
      super.onCreateOptionsMenu(menu, menuInflater);
   }

   /**
    * The Boolean is not read; any change triggers a full reload.
    */
   public void onItemsChanged(Boolean changed) {
      this.reloadItems();
      this.adapter.notifyDataSetChanged();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.restore_default) {
         String title = this.getString(R.string.shortcuts_restore_default_title);
         ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
         SpannableStringBuilder styledTitle = new SpannableStringBuilder(title);
         // The span covers the whole title, and 33 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
         styledTitle.setSpan(colorSpan, 0, title.length(), 33);
         AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
         // Cancel has no listener and only closes the dialog; only the positive button restores
         // defaults.
         builder.setTitle(styledTitle).setMessage(this.getString(R.string.shortcuts_restore_default_message)).setNegativeButton(android.R.string.cancel, null).setPositiveButton(this.getString(R.string.shortcuts_restore_button), new RestoreDefaultClickListener(this));
         AlertDialog dialog = builder.create();
         dialog.setOnShowListener(new DialogShowListener(dialog));
         dialog.show();
         return true;
      } else {
         // Returning false leaves other menu items to other handlers.
         return false;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      EventBus.getInstance().post(new ShortcutsOpenedEvent());
      // The adapter exists before any view does so onCreateView can attach it. It shows the empty
      // items list until onResume reloads.
      this.adapter = new ShortcutsAdapter(this.createOrderChangeAction(), this.createDeleteAction());
      this.adapter.setItems(this.items);
      this.dbAdapter = App.getInstance().getShortcutsTrainDBAdapter();
      this.setHasOptionsMenu(true);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      EventBus.getInstance().post(new FlagHolder(true));
   }

   @Override
   public void onResume() {
      super.onResume();
      // Reloading on every resume picks up changes made while the screen was away, such as a newly
      // added group.
      this.reloadItems();
      this.adapter.notifyDataSetChanged();
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      RecyclerView list = this.recyclerView;
      if (list != null && this.adapter != null) {
         // Setting a new layout manager after a configuration change makes the list lay out again.
         list.setLayoutManager(this.createLayoutManager());
         this.adapter.notifyDataSetChanged();
      }

   }

   @Override
   protected void setupFab() {
      super.setupFab();
      FloatingActionButton fab = this.getFab();
      if (fab != null) {
         fab.setImageResource(R.drawable.fab_add);
         fab.setEnabled(true);
         // Shown without animation and wired to open the add flow.
         fab.show(false);
         fab.setOnClickListener(new AddShortcutClickListener(this));
      }

   }

   /**
    * The adapter is emptied before DefaultShortcuts.restore runs. The list is then rebuilt from
    * the database and scrolled to the top.
    */
   public void restoreDefaultShortcuts() {
      this.adapter.setItems(new ArrayList());
      this.adapter.notifyDataSetChanged();
      DefaultShortcuts.restore(false);
      this.reloadItems();
      this.adapter.notifyDataSetChanged();
      this.recyclerView.smoothScrollToPosition(0);
   }

    /**
     * Snapshot of a deleted row: the index it had at deletion time and the item itself, used by
     * undo to reinsert it.
     */
    class DeletedShortcut {
        int position;
        ShortcutsTrainItem item;
        DeletedShortcut(int position, ShortcutsTrainItem item) {
            this.position = position;
            this.item = item;
        }
    }

    /**
     * Saves the new order after a drag ends. Normally only the moved row is written; if two
     * adjacent items share an order value, every item is renumbered and written instead.
     */
    class ShortcutOrderRepairer {
        /**
         * Compares each order with the one before it, so only adjacent equal values count. For
         * example, 100, 200, 200 gives true, but 100, 200, 100 gives false.
         */
        private boolean hasDuplicatePositions() {
            double lastOrder = Double.MIN_VALUE;
            for (ShortcutsTrainItem item : ShortcutsFragment.this.adapter.getItems()) {
                if (lastOrder != item.getOrder()) {
                    lastOrder = item.getOrder();
                    continue;
                }
                return true;
            }
            return false;
        }

        /**
         * Renumbers every item to its index times 100 (0, 100, 200 and so on) and writes each row
         * back by local id. This gives distinct, evenly spaced orders again.
         */
        private void repairOrder() {
            List<ShortcutsTrainItem> list = ShortcutsFragment.this.adapter.getItems();
            long startTime = System.currentTimeMillis();

            for (int i = 0; i < list.size(); i++) {
                ShortcutsTrainItem item = list.get(i);
                item.setOrder((double) i * 100.0D);
                ShortcutsTrainDBModel model = new ShortcutsTrainDBModel(item);
                ShortcutsFragment.this.dbAdapter.editByLocalId(item.getId(), model.toContentValues());
            }

            long elapsed = System.currentTimeMillis() - startTime;
            list.size();
            new RuntimeException("Non fatal, shortcuts groups sorting collision was repaired");
        }

        /**
         * position is the final adapter position from clearView. Only the order the item already
         * holds is written, so the move must have updated it beforehand.
         */
        void saveMovedItem(int position) {

            if (!this.hasDuplicatePositions()) {
                ShortcutsTrainItem item = ShortcutsFragment.this.adapter.getItems().get(position);
                ShortcutsTrainDBModel model = new ShortcutsTrainDBModel(item);
                ShortcutsFragment.this.dbAdapter.editByLocalId(item.getId(), model.toContentValues());
            } else {
                this.repairOrder();
            }

            // The button is shown again after every drag, whichever branch did the saving.
            ShortcutsFragment.this.showAddButtonFab();
        }
    }


    /**
     * Collects the deletions of one snackbar batch on a stack and, on undo, reinserts them newest
     * first. Each item therefore returns to the index it had when it was removed.
     */
    class UndoClickListener implements View.OnClickListener {
        private Stack<DeletedShortcut> deletedStack = new Stack<>();

        int getDeletedCount() {
            return this.deletedStack.size();
        }

        void pushDeleted(ShortcutsFragment.DeletedShortcut deleted) {
            this.deletedStack.push(deleted);
        }

        @Override
        public void onClick(View view) {
            while (true) {
                if (this.deletedStack.empty()) {
                    // Once every entry is restored, the list is rebuilt from the database,
                    // replacing the in-memory copies.
                    ShortcutsFragment.this.reloadItems();
                    ShortcutsFragment.this.recyclerView.smoothScrollToPosition(0);
                    return;
                }

                ShortcutsFragment.DeletedShortcut deleted = this.deletedStack.pop();
                ShortcutsTrainItem item = deleted.item;
                int position = deleted.position;
                // The id is cleared because the row is added to the database again below as a new
                // row.
                item.setId(0L);
                double order;
                // Place the restored item between its neighbours' order values
                if (position == 0) {
                    if (ShortcutsFragment.this.items.size() > 0) {
                        order = ShortcutsFragment.this.items.get(0).getOrder();
                        // At the front the item goes 100 below the current first, for example 200
                        // gives 100.
                        item.setOrder(order - 100.0D);
                    } else {
                        // An empty list starts at 100.
                        item.setOrder(100.0D);
                    }
                } else if (position == ShortcutsFragment.this.items.size()) {
                    // At the end the item goes 100 above the last one.
                    item.setOrder(ShortcutsFragment.this.items.get(ShortcutsFragment.this.items.size() - 1).getOrder() + 100.0D);
                } else {
                    order = ShortcutsFragment.this.items.get(position).getOrder();
                    double previousOrder = ShortcutsFragment.this.items.get(position - 1).getOrder();
                    // Between neighbours the item takes the midpoint, for example 100 and 200 give
                    // 150. Each later insert into the same gap halves it again.
                    item.setOrder((order - previousOrder) / 2.0D + previousOrder);
                }

                // Inserted before the next pop, so each earlier deletion sees the list as it stood
                // when that deletion happened.
                ShortcutsFragment.this.items.add(position, item);
                ShortcutsTrainDBModel model = new ShortcutsTrainDBModel(item);
                ShortcutsFragment.this.dbAdapter.add(model);
                ShortcutsFragment.this.adapter.notifyDataSetChanged();
            }
        }
    }
}
