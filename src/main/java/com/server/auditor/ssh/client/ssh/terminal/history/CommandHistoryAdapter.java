/*
 * RecyclerView adapter for command history rows, each a SnippetItem. setItems sorts the incoming
 * list by the sort type stored in preferences and copies it into the adapter's own list. Binding
 * shows the script text with its leading title-length characters styled, plus a checkbox for the
 * selection state kept by BaseRecyclerAdapter. Row clicks and long clicks reach
 * HistoryClickListener and HistoryLongClickListener, which call back into onItemClicked and
 * onItemLongClicked; those look up the holder's current position and pass it to the listeners
 * given at construction.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.snippets.ByDateComparator;
import com.server.auditor.ssh.client.fragments.snippets.ByNameComparator;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.sftp.adapters.BaseRecyclerAdapter;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.ItemClickListener;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.ItemLongClickListener;
import com.server.auditor.ssh.client.utils.sorting.SortType;
import com.server.auditor.ssh.client.utils.sorting.SortingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CommandHistoryAdapter extends BaseRecyclerAdapter<CommandHistoryViewHolder> {
    /**
     * Owned by the adapter; setItems replaces its contents instead of keeping the caller's list.
     */
    private List<SnippetItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    private ByNameComparator byNameComparator = new ByNameComparator();
    private ByDateComparator byDateComparator = new ByDateComparator();

    CommandHistoryAdapter(ItemClickListener itemClickListener, ItemLongClickListener itemLongClickListener) {
        this.clickListener = itemClickListener;
        this.longClickListener = itemLongClickListener;
        // Row ids come from getItemId, which returns each SnippetItem's id, so those ids should be
        // distinct across items.
        setHasStableIds(true);
    }

    private SortType getSortType() {
        // Stored as an enum constant name under history_sort_type; a stored name that matches no
        // SortType constant makes valueOf throw IllegalArgumentException.
        return SortType.valueOf(TermiusStorage.getInstance().getPreferences().getString("history_sort_type", SortingHelper.DEFAULT_SORT_TYPE.name()));
    }

    public SnippetItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return this.items.get(position).getId();
    }

    @Override
    public void onBindViewHolder(CommandHistoryViewHolder commandHistoryViewHolder, int position) {
        SnippetItem snippetItem = this.items.get(position);
        SpannableString spannableString = new SpannableString(snippetItem.getScript());
        // setSpan needs the title length to be no larger than the script length, because the span
        // runs from 0 to the title's length over the script text.
        spannableString.setSpan(new StyleSpan(1), 0, snippetItem.getTitle().length(), 33);
        commandHistoryViewHolder.title.setText(spannableString);
        // The checkbox state is bound every time, but the box is shown only while the base adapter
        // is in selection mode.
        commandHistoryViewHolder.checkBox.setChecked(isSelected(position));
        if (isSelectionMode()) {
            commandHistoryViewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            commandHistoryViewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    public void onItemClicked(CommandHistoryViewHolder commandHistoryViewHolder, View view) {
        int position = commandHistoryViewHolder.getAdapterPosition();
        ItemClickListener itemClickListener = this.clickListener;
        // getAdapterPosition gives -1 when the holder no longer maps to a row, for example during
        // removal, and such clicks are dropped.
        if (itemClickListener != null && position != -1) {
            itemClickListener.onItemClick(position);
        }
    }

    @Override
    public CommandHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The inflater is taken from the first parent's context and reused for every later row.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View inflate = this.inflater.inflate(R.layout.command_history_item, viewGroup, false);
        CommandHistoryViewHolder commandHistoryViewHolder = new CommandHistoryViewHolder(inflate);
        commandHistoryViewHolder.title = (TextView) inflate.findViewById(R.id.command_title);
        commandHistoryViewHolder.checkBox = (CheckBox) inflate.findViewById(R.id.command_checkbox);
        // The listeners capture the holder, not a position, so a recycled holder reports whatever
        // row it is bound to at click time.
        inflate.setOnClickListener(new HistoryClickListener(this, commandHistoryViewHolder));
        inflate.setOnLongClickListener(new HistoryLongClickListener(this, commandHistoryViewHolder));
        return commandHistoryViewHolder;
    }

    public boolean onItemLongClicked(CommandHistoryViewHolder commandHistoryViewHolder, View view) {
        int position = commandHistoryViewHolder.getAdapterPosition();
        ItemLongClickListener itemLongClickListener = this.longClickListener;
        // Returning false leaves the long click unconsumed when there is no listener or no valid
        // position.
        if (itemLongClickListener == null || position == -1) {
            return false;
        }
        return itemLongClickListener.onItemLongClick(position);
    }

    public void setItems(List<SnippetItem> list) {
        SortType sortType = getSortType();
        // Sorts the caller's list in place before copying it; a sort type other than ByDate or
        // ByName keeps the incoming order.
        if (sortType == SortType.ByDate) {
            Collections.sort(list, this.byDateComparator);
        } else if (sortType == SortType.ByName) {
            Collections.sort(list, this.byNameComparator);
        }
        this.items.clear();
        this.items.addAll(list);
    }
}
