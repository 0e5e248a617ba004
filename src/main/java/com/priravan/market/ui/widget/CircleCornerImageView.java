package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose top corners are rounded, each by its own radius in pixels.
 */
public class CircleCornerImageView extends ImageView {
    private float topLeftRadius;
    private float topRightRadius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public CircleCornerImageView(Context context) {
        super(context);
    }

    public CircleCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopLeftRid(int radius) {
        topLeftRadius = radius;
        invalidate();
    }

    public void setTopRightRid(int radius) {
        topRightRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (topLeftRadius <= 0 && topRightRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                0, 0, 0, 0}, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
