/*
 * Shows the suggestion list in two kinds of rows. Headers use a header layout and show either a
 * string resource or a plain title. Items use an item layout with a title and an optional
 * subtitle. Taps and long presses on item rows go to the listener. The list belongs to the owner,
 * and this adapter only reads it.
 */
package com.server.auditor.ssh.client.fragments.hosts.suggestions.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItem;

import java.util.List;

/**
 * The quick connect suggestions: section headers and rows (title, subtitle). A tap on a row
 * chooses it, a long press acts on it (puts its text in the field).
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.RowHolder> {

    public interface SuggestionListener {
        boolean onSuggestionAction(SuggestionItem item);

        void onSuggestionChosen(SuggestionItem item);
    }

    /**
     * The view type picks the layout in onCreateViewHolder, so a holder made for a header is only
     * ever bound to header rows.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * This is the owner's own list, so changes show only after the owner notifies the adapter.
     */
    private final List<SuggestionItem> items;
    private final SuggestionListener listener;

    /** The list is shown as it is when notified: its owner refills it. */
    public SuggestionAdapter(List<SuggestionItem> items, SuggestionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        RowHolder(View view) {
            super(view);
            // The subtitle is touched only for item rows, so a header layout does not need a
            // footer_text view.
            title = view.findViewById(R.id.header_text);
            subtitle = view.findViewById(R.id.footer_text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.suggestion_header_item : R.layout.suggestion_item;
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        SuggestionItem item = items.get(position);
        if (item.isHeader()) {
            // A resource id of 0 means the header has no resource, so its plain title is shown
            // instead.
            holder.title.setText(item.getHeaderResId() != 0 ? holder.itemView.getContext().getString(item.getHeaderResId())
                    : item.getTitle());
            return;
        }
        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSubtitle());
        // Only a null subtitle hides the view; an empty string keeps it visible.
        holder.subtitle.setVisibility(item.getSubtitle() == null ? View.GONE : View.VISIBLE);
        // Listeners are set on every bind because holders are recycled, so each click reports the
        // row now shown. Header holders never get listeners.
        holder.itemView.setOnClickListener(v -> listener.onSuggestionChosen(item));
        // The listener's return value decides whether the long press is consumed; returning false
        // lets it go on as a normal long click.
        holder.itemView.setOnLongClickListener(v -> listener.onSuggestionAction(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
