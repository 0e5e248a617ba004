/*
 * Draws a single line of text followed by a row of bitmaps, cutting the text with an ellipsis so
 * the bitmaps keep their room. setToDrawBmp precomputes reservedWidth and bitmapHeight. onMeasure
 * uses them for the wanted size, and onDraw uses reservedWidth to decide where the text must be
 * cut. setText requests layout and a redraw, while setTextColor and setTextSize change only the
 * paint.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.azyx.play.R;

/**
 * 带有图片与文字混合的textview<br>
 * 不支持{@link android.widget.TextView#setText(CharSequence)}中的富文本<br>
 *
 */

public class TextWithDrawableView extends View {

    private Paint textPaint;

    private CharSequence text;
    /**
     * May be null or hold null entries; null entries are skipped when measuring and drawing.
     */
    private Bitmap[] bitmaps;
    private int reservedWidth;
    private int bitmapHeight = 0;

    public TextWithDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public TextWithDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextWithDrawableView(Context context) {
        super(context);
        initPaint();
    }

    public void setText(CharSequence text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    /**
     * reservedWidth sums the width each non-null element takes in onDraw, a space and the bitmap;
     * null elements add nothing.
     * bitmapHeight keeps the tallest height ever passed and never shrinks.
     */
    public void setToDrawBmp(Bitmap[] bitmap) {
        this.bitmaps = bitmap;
        reservedWidth = 0;
        if (bitmaps != null) {
            for (Bitmap aBitmap : bitmaps) {
                if (aBitmap != null) {
                    // Example: bitmap width 30 plus a space of 4.5 adds 35.
                    reservedWidth += (int) Math.ceil(aBitmap.getWidth() + textPaint.measureText(" "));
                    if (bitmapHeight < aBitmap.getHeight())
                        bitmapHeight = aBitmap.getHeight();
                }
            }
        }

    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setColor(getContext().getResources().getColor(R.color.item_title));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.list_item_title_text_size));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float fontHeight = metrics.bottom - metrics.top;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSpecMode != MeasureSpec.EXACTLY) {
            int finalHeight;

            // Without an exact height, the view asks for the larger of the rounded-up font height
            // and the tallest bitmap; with no bitmap array only the font counts.
            finalHeight = Math.max((int) Math.ceil(fontHeight), bitmaps == null ? 0 : bitmapHeight);
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, finalHeight);
            } else {
                height = finalHeight;
            }
        }
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = width;
        } else {
            // 计算最小宽度
            int minWidth = 0;
            // Text width, plus the reserved width of the bitmaps, or one space when there is text
            // and no bitmap. Example: text 100, space 4, three bitmaps of 30 gives 100 + 3 * 34 = 202.
            minWidth += (int) Math.ceil(text == null ? 0 : textPaint.measureText(text, 0, text.length()));
            if (minWidth > 0 && reservedWidth == 0) {
                minWidth += textPaint.measureText(" ");
            }
            minWidth += reservedWidth;

            if (widthSpecMode == MeasureSpec.AT_MOST) {
                minWidth = Math.min(width, minWidth);
            }
            width = minWidth;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Null text becomes an empty string here so the measuring below has something to work on.
        if (text == null)
            text = "";
        //设置text
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float fontHeight = metrics.bottom - metrics.top;
        float contentHeight = getHeight() - getPaddingBottom() - getPaddingTop();
        // Centres the font box in the padded content area. Example: height 40, no padding, top
        // -28, bottom 7: baseline 40 - 2.5 - 7 = 30.5.
        float baseLine = getHeight() - getPaddingBottom() - (contentHeight - fontHeight) / 2 - metrics.bottom;
        float marginLeft = getPaddingLeft();
        String drawText = text.toString();
        // Text wider than the view less reservedWidth is cut: breakText counts the characters that
        // fit in that width less the width of "...", and "..." is appended. Example: width 200,
        // reserved 70, ellipsis 12 keeps up to 118 px of text.
        if (textPaint.measureText(text.toString()) > getWidth() - reservedWidth) {
            int count = textPaint.breakText(drawText, 0, drawText.length(), true, getWidth() - reservedWidth - textPaint.measureText("..."), null);
            if (count >= 0) {
                drawText = drawText.substring(0, count) + "...";
            }
        }
        canvas.drawText(drawText, 0, drawText.length(), marginLeft, baseLine, textPaint);
        // The bitmaps follow the text as drawn, cut or not, rather than the full text.
        marginLeft += textPaint.measureText(drawText);
        //设置bmp
        if (bitmaps != null) {
            for (Bitmap aBitmap : bitmaps) {
                if (aBitmap == null) {
                    continue;
                }
                // Each bitmap comes after one space, the same width setToDrawBmp reserved for it,
                // and sits at half of contentHeight minus its height, measured from the view's
                // top.
                canvas.drawBitmap(aBitmap, marginLeft + textPaint.measureText(" "), (contentHeight - aBitmap.getHeight()) * 0.5f, null);
                marginLeft += aBitmap.getWidth() + textPaint.measureText(" ");
            }
        }

    }
}
