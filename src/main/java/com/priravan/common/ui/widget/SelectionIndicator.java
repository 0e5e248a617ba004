package com.priravan.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page of a gallery, with the dot of the shown page in the selected state.
 * The dots are the indicator drawable at its own size, interval pixels apart, inside the padding.
 */
public class SelectionIndicator extends View {

    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};

    private static final int[] STATE_NORMAL = {};

    private Drawable indicatorDrawable;

    private int interval;

    private int count;

    private int selection;

    public SelectionIndicator(Context context) {
        this(context, null);
    }

    public SelectionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorDrawable(Drawable drawable) {
        this.indicatorDrawable = drawable;
        requestLayout();
        invalidate();
    }

    /** Space between two dots, in pixels. */
    public void setInterval(int interval) {
        this.interval = interval;
        requestLayout();
        invalidate();
    }

    public void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            requestLayout();
        }
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    private int getDotWidth() {
        return indicatorDrawable == null ? 0 : Math.max(0, indicatorDrawable.getIntrinsicWidth());
    }

    private int getDotHeight() {
        return indicatorDrawable == null ? 0 : Math.max(0, indicatorDrawable.getIntrinsicHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight()
                + (count > 0 ? count * getDotWidth() + (count - 1) * interval : 0);
        int height = getPaddingTop() + getPaddingBottom() + getDotHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorDrawable == null || count <= 0) {
            return;
        }
        int dotWidth = getDotWidth();
        int dotHeight = getDotHeight();
        int rowWidth = count * dotWidth + (count - 1) * interval;
        // The row is centred in the space inside the padding.
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - dotHeight) / 2;
        for (int i = 0; i < count; i++) {
            indicatorDrawable.setState(i == selection ? STATE_SELECTED : STATE_NORMAL);
            indicatorDrawable.setBounds(left, top, left + dotWidth, top + dotHeight);
            indicatorDrawable.draw(canvas);
            left += dotWidth + interval;
        }
    }
}
