/*
 * Binds each RemoteFile of the pane's list to a row and keeps the selection as a set of positions,
 * which every bind reads to set the row's activated state. toggleSelection and clearSelections
 * change that set and ask for a redraw, so the next bind shows it. While animation is enabled,
 * each position fades in the first time it is bound, until resetAnimatedPositions forgets those
 * positions. Both sets hold indexes into files, not the files themselves.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.sftp.transfer.SftpTransferHelper;

import lib.terminal.core.files.browser.model.RemoteFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of one SFTP pane over the pane's own list: name, and size or "folder" (with the
 * permissions while the settings' "more info" is on). Selected rows
 * are shown activated; taps and long presses go to the listener with the row as its callback.
 */
public class SftpFileAdapter extends RecyclerView.Adapter<SftpFileAdapter.FileHolder> {

    private final Activity activity;
    /**
     * Held as given, not copied here, so the owner's changes show once the adapter is notified.
     */
    private final List<RemoteFile> files;
    /**
     * Null after release; both click handlers check it first.
     */
    private ItemActionListener listener;
    /**
     * A HashSet keeps no order, so getSelectedItems sorts a copy.
     */
    private final Set<Integer> selected = new HashSet<>();
    /**
     * Positions that have already faded in.
     */
    private final Set<Integer> animatedPositions = new HashSet<>();
    private long animationDelay;
    private boolean animationEnabled;

    public SftpFileAdapter(Activity activity, List<RemoteFile> files, ItemActionListener listener) {
        this.activity = activity;
        this.files = files;
        this.listener = listener;
    }

    class FileHolder extends RecyclerView.ViewHolder implements SelectionCallback {
        final TextView name;
        final TextView info;

        FileHolder(View view) {
            super(view);
            name = view.findViewById(R.id.sftp_file_name);
            info = view.findViewById(R.id.sftp_file_info);
            view.setOnClickListener(v -> {
                // A row tapped while it is being removed or laid out has NO_POSITION, which is
                // kept from the listener.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(getAdapterPosition(), this);
                }
            });
            // Returns false, so the press is not consumed, when there is no listener or no
            // position.
            view.setOnLongClickListener(v -> listener != null && getAdapterPosition() != RecyclerView.NO_POSITION
                    && listener.onItemLongClick(getAdapterPosition(), this));
        }

        @Override
        public void onSelectionChanged(boolean checked, long delay) {
            // The delay is not used; only the activated state follows the selection.
            itemView.setActivated(checked);
        }
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here; the RecyclerView attaches the row itself.
        return new FileHolder(LayoutInflater.from(activity).inflate(R.layout.sftp_file_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        RemoteFile file = files.get(position);
        holder.name.setText(file.getFileName());
        // Symlinks are shown as folders, with no size.
        if (file.isDirectory() || file.isSymlink()) {
            holder.info.setText(R.string.sftp_folder);
        } else {
            holder.info.setText(SftpTransferHelper.formatFileSize(file.getSize(), true));
        }
        // The settings' "more info" adds the permissions, as "rw-r--r--".
        if (TermiusStorage.getInstance().getPreferences().getBoolean("more_info_for_files", true)) {
            StringBuilder mode = new StringBuilder(", ");
            // Reads the nine low bits from 8 down to 0, and bit % 3 picks the letter: bit 8 gives
            // 'r', 7 'w', 6 'x'. For 0644 (110 100 100) this appends ", rw-r--r--". Higher bits
            // are not read.
            for (int bit = 8; bit >= 0; bit--) {
                mode.append((file.getPermissions() & (1 << bit)) != 0 ? "xwr".charAt(bit % 3) : '-');
            }
            // Appended after the size or folder text set above.
            holder.info.append(mode);
        }
        // Set on every bind because holders are reused; otherwise a recycled row would keep the
        // last row's state.
        holder.itemView.setActivated(selected.contains(position));
        // add returns false for a position already faded, so each position fades in once.
        if (animationEnabled && animatedPositions.add(position)) {
            // Starts invisible so the animation has something to fade from.
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setStartDelay(animationDelay).start();
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public RemoteFile getItem(int position) {
        return files.get(position);
    }

    /** The selected positions, in order. */
    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>(selected);
        // For a selection of {5, 1, 3} this returns [1, 3, 5].
        Collections.sort(positions);
        return positions;
    }

    public int getSelectedItemCount() {
        return selected.size();
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void toggleSelection(int position) {
        // remove returns false when the position was not selected, and then it is added.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selected.clear();
        // Redraws every row, since any of them may have been selected.
        notifyDataSetChanged();
    }

    public void setAnimationDelay(long delay) {
        animationDelay = delay;
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void resetAnimatedPositions() {
        // The next binds of these positions fade in again.
        animatedPositions.clear();
    }

    /** Drops the listener once the pane is gone. */
    public void release() {
        listener = null;
    }
}
