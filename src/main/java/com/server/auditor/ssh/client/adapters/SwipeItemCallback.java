package com.server.auditor.ssh.client.adapters;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.ThemeUtils;

/**
 * A left swipe reveals edit and delete buttons behind a row instead of removing it. Touch
 * listeners on the RecyclerView are swapped in turn: swipe while dragging, close once released
 * open, hold on the next press, and release to fire a button and reset.
 */
public class SwipeItemCallback extends ItemTouchHelper.Callback {

    public SwipeItemCallback(SwipeCallbackBase callback) {
        this.callback = callback;
    }

    /**
     * GONE means the buttons are hidden. RIGHT_VISIBLE means the row is held 400 px to the left.
     */
    enum SwipeState {
        GONE, RIGHT_VISIBLE
    }

    private SwipeState swipeState = SwipeState.GONE;
    private SwipeCallbackBase callback;
    /**
     * Bounds of the last drawn buttons, used for hit testing in onSwipeRelease. They are null
     * until the first draw.
     */
    private RectF editRect = null;
    private RectF deleteRect = null;
    private RecyclerView.ViewHolder currentViewHolder = null;

    /**
     * Set on release and consumed by the next call to the overridden a(int, int).
     */
    private boolean ignoreNextSwipe = false;
    /**
     * Press point. A button fires only if both press and release fall inside it.
     */
    private float downX = 0;
    private float downY = 0;

    private float lastDx = 0;

    /**
     * Reuses a BitmapDrawable's own bitmap. Otherwise it renders into a new ARGB_8888 bitmap of
     * intrinsic size, or 1x1 when either side is 0 or less, as with plain colour drawables.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Paints two 200 px buttons flush with the row's right edge, edit left of delete. With right =
     * 1080, edit spans 680–880 and delete spans 880–1080. Each icon is centred in its button.
     */
    private void drawActionButtons(Canvas canvas, RecyclerView.ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;

        Paint buttonBackgroundPaint = new Paint();
        RectF background;
        RectF editRect = new RectF(itemView.getRight() - 400, itemView.getTop(), itemView.getRight() - 200, itemView.getBottom());
        buttonBackgroundPaint.setColor(ThemeUtils.getThemeAttributeValue(itemView.getContext(), R.attr.tagEditButtonBackground));
        background = editRect;
        canvas.drawRoundRect(background, 0, 0, buttonBackgroundPaint);
        Bitmap editBitmap = drawableToBitmap(itemView.getContext().getResources().getDrawable(R.drawable.ic_tag_edit));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(editBitmap, editRect.centerX() - editBitmap.getWidth() / 2, editRect.centerY() - editBitmap.getHeight() / 2, paint);

        RectF deleteRect = new RectF(itemView.getRight() - 200, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        buttonBackgroundPaint.setColor(ThemeUtils.getThemeAttributeValue(itemView.getContext(), R.attr.tagDeleteButtonBackground));
        background = deleteRect;
        canvas.drawRoundRect(background, 0, 0, buttonBackgroundPaint);
        Bitmap deleteBitmap = drawableToBitmap(itemView.getContext().getResources().getDrawable(R.drawable.ic_tag_delete));
        paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(deleteBitmap, deleteRect.centerX() - deleteBitmap.getWidth() / 2, deleteRect.centerY() - deleteBitmap.getHeight() / 2, paint);

        // Stored so onSwipeRelease hit-tests the positions just drawn.
        this.editRect = editRect;
        this.deleteRect = deleteRect;
    }

    /**
     * Rows are made unclickable while the buttons show, so a tap on a button does not also trigger
     * the row beneath it.
     */
    private void setChildrenClickable(RecyclerView recyclerView, boolean enabled) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            final View child = recyclerView.getChildAt(i);
            child.setClickable(enabled);
        }
    }

    @Override
    public int convertToAbsoluteDirection(int dragFlags, int swipeFlags) {
        // The release that reveals the buttons must not complete the swipe
        if (ignoreNextSwipe) {
            ignoreNextSwipe = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    public void drawCurrentButtons(Canvas c) {
        if (currentViewHolder != null) {
            drawActionButtons(c, currentViewHolder);
        }
    }

    /**
     * Buttons are drawn first so the row is painted over them. In GONE state the row follows the
     * finger up to -400. In RIGHT_VISIBLE it is pinned at -400, so a drag back to -150 still draws
     * at -400.
     */
    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        drawActionButtons(canvas, viewHolder);

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The swipe never goes further than the width of both buttons
            dX = Math.max(dX, -400);
            if (swipeState == SwipeState.GONE) {
                if (dX < -400) {
                    dX = -400;
                }
                attachSwipeListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            } else {
                dX = swipeState == SwipeState.RIGHT_VISIBLE ? Math.min(dX, -400) : dX;
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        // Also runs outside a swipe, so the row is still drawn for other action states.
        if (swipeState == SwipeState.GONE) {
            if (dX < -400) {
                dX = -400;
            }
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        // Kept so drawCurrentButtons can repaint this row's buttons.
        currentViewHolder = viewHolder;
    }

    /**
     * On UP or CANCEL, marks the next swipe to be ignored and opens the row if it was dragged at
     * least 400 px. An open row gets the close listener and unclickable children. It returns false
     * so the list still receives the event.
     */
    public boolean onSwipeEnd(float dX, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive, View view, MotionEvent event) {
        lastDx = dX;
        ignoreNextSwipe = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;

        if (ignoreNextSwipe) {
            if (dX <= -400) {
                swipeState = SwipeState.RIGHT_VISIBLE;
            }

            if (swipeState != SwipeState.GONE) {
                attachCloseListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                setChildrenClickable(recyclerView, false);
            }
        }
        return false;
    }

    /**
     * Only a press matters here. Its point is kept for the hit test in onSwipeRelease.
     */
    public boolean onSwipeStart(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            attachHoldListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
        return false;
    }

    /**
     * On release, redraws the row closed, restores the reset listener and re-enables rows. Edit or
     * delete fires only while open, and only if press and release land in the same button. The
     * state always ends as GONE. Moves are consumed so the list does not scroll under an open row.
     */
    public boolean onSwipeRelease(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastDx = 0;
            super.onChildDraw(canvas, recyclerView, viewHolder, 0, dY, actionState, isCurrentlyActive);
            recyclerView.setOnTouchListener(new SwipeResetTouchListener(this));
            setChildrenClickable(recyclerView, true);

            ignoreNextSwipe = false;
            if (callback != null && this.editRect != null && this.editRect.contains(event.getX(), event.getY())
                    && this.editRect.contains(downX, downY) && swipeState == SwipeState.RIGHT_VISIBLE) {
                int position = viewHolder.getAdapterPosition();
                callback.onEditClick(position);
            }

            if (callback != null && this.deleteRect != null && this.deleteRect.contains(event.getX(), event.getY())
                    && this.deleteRect.contains(downX, downY) && swipeState == SwipeState.RIGHT_VISIBLE) {
                int position = viewHolder.getAdapterPosition();
                callback.onDeleteClick(position);
            }

            swipeState = SwipeState.GONE;
            this.currentViewHolder = null;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachCloseListener(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new SwipeCloseTouchListener(this, canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachSwipeListener(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new SwipeTouchListener(this, dX, canvas, recyclerView, viewHolder, dY, actionState, isCurrentlyActive));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachHoldListener(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new SwipeHoldTouchListener(this, canvas, recyclerView, viewHolder, dY, actionState, isCurrentlyActive));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }
}
