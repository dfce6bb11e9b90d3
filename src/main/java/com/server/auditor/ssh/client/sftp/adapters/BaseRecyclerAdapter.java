package com.server.auditor.ssh.client.sftp.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A list adapter whose rows can be selected: it keeps the selected positions, in order.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final TreeSet<Integer> selectedPositions = new TreeSet<>();
    private boolean selectionMode;

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    /** Selects an unselected row or unselects a selected one, and redraws it. */
    public void toggleSelection(int position) {
        if (!selectedPositions.remove(position)) {
            selectedPositions.add(position);
        }
        notifyItemChanged(position);
    }

    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selectedPositions);
    }

    public int getSelectedItemCount() {
        return selectedPositions.size();
    }

    /** Unselects every row and leaves selection mode. */
    public void clearSelections() {
        selectedPositions.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void enterSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }
}
