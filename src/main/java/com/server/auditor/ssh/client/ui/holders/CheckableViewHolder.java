/*
 * RecyclerView holder for selectable rows that show either an icon or a checker view and flip
 * between them. When the row has a check layout, the constructor wires three listeners that call
 * onFlipClicked, onItemClicked and onItemLongClicked. Each of these passes the adapter position
 * and a FlipAnimationCallback to the ItemActionListener, and that callback's onSelectionChanged
 * runs startFlipAnimation here. bind sets the icon or checker visibility directly when a row is
 * bound. Subclasses fill the row in updateState.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;

public abstract class CheckableViewHolder<T> extends BaseViewHolder<T> {

    private View checkerImage;
    private ImageView iconImage;
    private TextView headerText;
    private TextView footerText;
    private boolean checked;
    private View gridProgressView;
    /**
     * The most recently started flip. setChecked(false) cancels it.
     */
    private FlipAnimation flipAnimation;

    public CheckableViewHolder(View itemView, ItemActionListener listener) {
        super(itemView);
        // Views missing from the layout are stored as null.
        setHeaderText((TextView) itemView.findViewById(R.id.header_text));
        setFooterText((TextView) itemView.findViewById(R.id.footer_text));
        setIconImage((ImageView) itemView.findViewById(R.id.icon_image));
        setCheckerImage(itemView.findViewById(R.id.checkerImage));
        gridProgressView = itemView.findViewById(R.id.gridProgressView);

        // Listeners are attached only when checkLayoutFlipAnimation exists, and then
        // clickable_layout must exist too. Rows without it get no click handling from this holder.
        if (itemView.findViewById(R.id.checkLayoutFlipAnimation) != null) {
            View checkLayout = itemView.findViewById(R.id.checkLayoutFlipAnimation);
            checkLayout.setOnClickListener(new CheckClickListener(this, listener));

            View layout = itemView.findViewById(R.id.clickable_layout);
            layout.setOnClickListener(new LayoutClickListener(this, listener));
            layout.setOnLongClickListener(new LayoutLongClickListener(this, listener));
        }
    }

    public View getCheckerImage() {
        return checkerImage;
    }

    public TextView getFooterText() {
        return footerText;
    }

    public TextView getHeaderText() {
        return headerText;
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public View getGridProgressView() {
        return gridProgressView;
    }

    SelectionCallback createFlipCallback(View fromView, View toView) {
        return new FlipAnimationCallback(this, fromView, toView);
    }

    public void setCheckerImage(View checkerImage) {
        this.checkerImage = checkerImage;
    }

    /**
     * Animates the parent of fromView, which must be a ViewGroup. The new animation replaces the
     * stored one, so a later setChecked(false) cancels this one.
     */
    public void startFlipAnimation(View fromView, View toView, boolean isChecked,
                                   long duration) {
        flipAnimation = new FlipAnimation(fromView, toView);
        flipAnimation.setDuration(duration);
        setChecked(isChecked);
        ((ViewGroup) fromView.getParent()).startAnimation(flipAnimation);
    }

    public void setIconImage(ImageView iconImage) {
        this.iconImage = iconImage;
    }

    public void setFooterText(TextView footerText) {
        this.footerText = footerText;
    }

    /**
     * A tap on the check area reaches the listener through onItemLongClick. Nothing is sent while
     * the position is NO_POSITION.
     */
    public void onFlipClicked(ItemActionListener itemActionListener, View view) {
        int adapterPosition = getAdapterPosition();
        if (itemActionListener != null && adapterPosition != RecyclerView.NO_POSITION) {
            itemActionListener.onItemLongClick(adapterPosition,
                    createFlipCallback(getIconImage(), getCheckerImage()));
        }
    }

    /**
     * Final, so every subclass keeps this order: updateState fills the row, then the flag is
     * stored, then exactly one of icon or checker is made visible.
     */
    @Override
    public final void bind(T item, boolean isChecked) {
        updateState(item, isChecked);
        setChecked(isChecked);
        if (isChecked) {
            getIconImage().setVisibility(View.GONE);
            getCheckerImage().setVisibility(View.VISIBLE);
        } else {
            getIconImage().setVisibility(View.VISIBLE);
            getCheckerImage().setVisibility(View.GONE);
        }
    }

    public void setHeaderText(TextView headerText) {
        this.headerText = headerText;
    }

    /**
     * Fills the row's views for the item. bind calls it before setting icon and checker
     * visibility.
     */
    protected abstract void updateState(T item, boolean isChecked);

    public void onItemClicked(ItemActionListener listener, View view) {
        int position = getAdapterPosition();
        // position >= 0 rejects NO_POSITION (-1). The position is then read again for the call.
        if (listener != null && position >= 0) {
            listener.onItemClick(getAdapterPosition(),
                    createFlipCallback(getIconImage(), getCheckerImage()));
        }
    }

    /**
     * Unchecking stops a running flip. Checking leaves it running.
     */
    public void setChecked(boolean checked) {
        if (!checked && flipAnimation != null) {
            flipAnimation.cancel();
        }
        this.checked = checked;
    }

    /**
     * Returns false, so the long click is not consumed, when there is no listener or position.
     * Otherwise, it returns the result of onItemCheck.
     */
    public boolean onItemLongClicked(ItemActionListener listener, View v) {
        int position = getAdapterPosition();
        return listener != null
                && position != RecyclerView.NO_POSITION
                && listener.onItemCheck(position, createFlipCallback(getIconImage(), getCheckerImage()));
    }

}
