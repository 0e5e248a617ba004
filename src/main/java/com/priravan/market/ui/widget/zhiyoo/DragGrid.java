package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import unnamed.ChannelItem;
import unnamed.SubscribeCategoryAdapter;

/**
 * The grid of chosen channels. A long press turns on delete mode and picks up the pressed cell;
 * dragging it over another cell moves the channel there. In delete mode a tapped cell is tagged
 * before the click goes out, which its listener reads as a removal request.
 */
public class DragGrid extends GridView implements AdapterView.OnItemLongClickListener {

    /** Told when delete mode is turned on or off. */
    public interface OnDeleteModeChangeListener {
        void onDeleteModeChanged(boolean deleteMode);
    }

    private boolean deleteMode = false;

    private OnDeleteModeChangeListener deleteModeListener;

    /** Position of the cell being dragged, -1 while none is. */
    private int dragPosition = -1;

    private Bitmap dragBitmap;

    private int dragX;

    private int dragY;

    /** Offset of the touch point inside the dragged cell. */
    private int offsetX;

    private int offsetY;

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        if (this.deleteMode != deleteMode) {
            this.deleteMode = deleteMode;
            if (deleteModeListener != null) {
                deleteModeListener.onDeleteModeChanged(deleteMode);
            }
        }
    }

    public void setOnDeleteModeChangeListener(OnDeleteModeChangeListener listener) {
        this.deleteModeListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (deleteMode && view != null) {
            view.setTag(Boolean.TRUE);
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        setDeleteMode(true);
        ChannelItem item = getAdapter() instanceof SubscribeCategoryAdapter
                ? ((SubscribeCategoryAdapter) getAdapter()).getItemAt(position) : null;
        if (item == null || !item.isRemovable()) {
            return true;
        }
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        dragBitmap = cache != null ? Bitmap.createBitmap(cache) : null;
        view.setDrawingCacheEnabled(false);
        offsetX = dragX - view.getLeft();
        offsetY = dragY - view.getTop();
        dragPosition = position;
        ((SubscribeCategoryAdapter) getAdapter()).setHiddenPosition(position);
        ((SubscribeCategoryAdapter) getAdapter()).notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        dragX = (int) ev.getX();
        dragY = (int) ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == -1) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition(dragX, dragY);
                SubscribeCategoryAdapter adapter = (SubscribeCategoryAdapter) getAdapter();
                ChannelItem targetItem = target == INVALID_POSITION ? null : adapter.getItemAt(target);
                // Only removable channels change places; the fixed ones keep theirs.
                if (targetItem != null && targetItem.isRemovable() && target != dragPosition) {
                    adapter.setSelectionLocked(true);
                    adapter.moveItem(dragPosition, target);
                    dragPosition = target;
                    adapter.setHiddenPosition(target);
                    adapter.notifyDataSetChanged();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void stopDrag() {
        SubscribeCategoryAdapter adapter = (SubscribeCategoryAdapter) getAdapter();
        dragPosition = -1;
        dragBitmap = null;
        adapter.setHiddenPosition(-1);
        adapter.resetMovedPosition();
        adapter.setSelectionLocked(false);
        adapter.notifyDataSetChanged();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragPosition != -1 && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, dragX - offsetX, dragY - offsetY, null);
        }
    }
}
