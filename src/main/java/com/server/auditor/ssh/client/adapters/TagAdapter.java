package com.server.auditor.ssh.client.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.settings.terminal.TagManagerFragment;

import java.util.List;

/**
 * Lists tags with a selection icon. It reads and mutates the list passed in rather than a copy.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    public TagAdapter(List<TagDBModel> tags, TagManagerFragment.TagListener listener) {
        this.tags = tags;
        this.listener = listener;
    }

    /**
     * Item count is the size of the tag list.
     */
    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Matches with equals and returns -1 when the tag is absent.
     */
    public int indexOf(TagDBModel tag) {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, final int position) {
        final TagDBModel item = tags.get(position);
        holder.titleView.setText(item.getTitle());

        // INVISIBLE rather than GONE keeps the row layout the same whether or not the tag is
        // selected.
        if (item.isSelected()) {
            holder.selectionIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectionIcon.setVisibility(View.INVISIBLE);
        }
        holder.root.setOnClickListener(new TagClickListener(this, holder, item));
    }

    /**
     * Toggles from the icon's visibility, keeps the model in step, then reports the whole list
     * rather than just the clicked tag.
     */
    public void onTagClicked(TagViewHolder holder, TagDBModel item, View root) {
        boolean isSelected = holder.selectionIcon.getVisibility() == View.VISIBLE;
        if (isSelected) {
            holder.selectionIcon.setVisibility(View.INVISIBLE);
            item.setSelected(false);
        } else {
            holder.selectionIcon.setVisibility(View.VISIBLE);
            item.setSelected(true);
        }
        listener.onTagsSelected(tags);
    }

    /**
     * The list is cleared before copying, so passing this adapter's own list, as returned by
     * getTags, leaves it empty.
     */
    public void replaceTags(List<TagDBModel> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.modern_tag_item, parent, false);
        return new TagViewHolder(itemView);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TagDBModel> getTags() {
        return tags;
    }

    public TagDBModel getTag(int position) {
        return tags.get(position);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView titleView;
        private ImageView selectionIcon;

        public TagViewHolder(View root) {
            super(root);

            this.root = root;
            titleView = root.findViewById(R.id.tag_title);
            selectionIcon = root.findViewById(R.id.selection_icon);
        }
    }

    private TagManagerFragment.TagListener listener;
    private List<TagDBModel> tags;

}
