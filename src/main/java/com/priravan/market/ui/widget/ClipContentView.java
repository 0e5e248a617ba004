package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one drawable scaled to cover the whole view, keeping its aspect and clipping what spills
 * over (centre crop), as a backdrop for the views laid over it.
 */
public class ClipContentView extends View {
    private Drawable content;

    public ClipContentView(Context context) {
        super(context);
    }

    public ClipContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForegroundDrawable(Drawable drawable) {
        content = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (content == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = content.getIntrinsicWidth();
        int dh = content.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            content.setBounds(0, 0, getWidth(), getHeight());
            content.draw(canvas);
            return;
        }
        float scale = Math.max(getWidth() / (float) dw, getHeight() / (float) dh);
        int w = (int) (dw * scale);
        int h = (int) (dh * scale);
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        int saved = canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        content.setBounds(left, top, left + w, top + h);
        content.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
