/*
 * Draws one line of text in one of two modes chosen with setMode. In MODE_TEXT firstStr is drawn
 * with deltaPaint. In MODE_RICH, setRichTextWithIcon splits the text with FormatUtils.splitSafe
 * into firstStr and secondStr and stretches a drawable to the width of firstStr; onDraw paints
 * firstStr, the bitmap over it, then secondStr after a space in the delta colour. setMode has to
 * come before the text, because the split and the bitmap are built only when mode is already
 * MODE_RICH.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.azyx.play.R;

import unnamed.FormatUtils;

public class RichTxtView extends View {

    public static String doubleSpace = "  ";
    public static String tripleSpace = "   ";
    public static String space = " ";
    /**
     * Only the values from MODE_TEXT to MODE_RICH are accepted by setMode; anything else throws
     * IllegalArgumentException.
     */
    public static int MODE_TEXT = 0x01;
    public static int MODE_RICH = 0x02;

    private Paint firstPaint;
    private Paint deleteLinePaint;
    private Paint deltaPaint;

    private String firstStr;
    private String secondStr;
    /**
     * Starts at 0, which matches neither mode, so onDraw draws nothing until setMode is called.
     */
    private int mode;
    private Bitmap bitmap;

    public RichTxtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaints();
    }

    public RichTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public RichTxtView(Context context) {
        super(context);

        initPaints();
    }

    public void setMode(int newMode) {
        mode = newMode;
        if (newMode < MODE_TEXT || newMode > MODE_RICH) {
            throw new IllegalArgumentException("mMode cannot be " + newMode);
        }
    }

    public void setRichTextWithIcon(String text, int drawableId) {
        firstStr = text;
        if (firstStr != null && mode == MODE_RICH) {
            String[] str = FormatUtils.splitSafe(firstStr, FormatUtils.SPACE);
            // With fewer than two parts the whole text stays in firstStr and secondStr is cleared;
            // parts after the second are dropped.
            if (str != null && str.length >= 2) {
                firstStr = str[0];
                secondStr = str[1];
            }else{
                secondStr=null;
            }

            // The bitmap keeps its own height, but its width becomes the measured width of
            // firstStr rounded up; a width of 0 leaves no bitmap. Example: firstStr measuring 41.3
            // px gives a bitmap 42 px wide.
            bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
            int scaledWidth = (int)Math.ceil(firstPaint.measureText(firstStr));
            bitmap = scaledWidth > 0 ? Bitmap.createScaledBitmap(bitmap,scaledWidth,bitmap.getHeight(),false) : null;
        }else{
            // Outside MODE_RICH or with null text only secondStr is cleared; a bitmap from an
            // earlier call is kept.
            secondStr=null;
        }
        requestLayout();
    }

    public void setRichText(String text) {
        setRichTextWithIcon(text, R.drawable.bg_flow_line);
    }

    public void setRichTextColor(int color) {
        deltaPaint.setColor(color);
    }
    public void setRichTextFirstStrColor(int color) {
        firstPaint.setColor(color);
    }
    /**
     * Both text paints take the same size so the two parts share one baseline; the bitmap width
     * from the last setRichTextWithIcon is not recomputed.
     */
    public void setRichTextSize(int size) {
        firstPaint.setTextSize(size);
        deltaPaint.setTextSize(size);
    }

    private void initPaints() {
        firstPaint = new Paint();
        firstPaint.setColor(getContext().getResources().getColor(R.color.item_content));
        firstPaint.setAntiAlias(true);
        firstPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.list_item_info_text_size));

        deltaPaint = new Paint();
        deltaPaint.setColor(getContext().getResources().getColor(R.color.item_delta_text));
        deltaPaint.setAntiAlias(true);
        deltaPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.list_item_info_text_size));

        deleteLinePaint = new Paint();
        deleteLinePaint.setColor(getContext().getResources().getColor(R.color.rich_delete_line_color));
        deleteLinePaint.setAntiAlias(true);
        deleteLinePaint.setStyle(Paint.Style.FILL);
        deleteLinePaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.rich_text_view_deleteline_size));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Height is the font height of firstPaint rounded up unless the parent fixes it. Without
        // an exact width, the width is firstStr plus a space and secondStr, all measured with
        // firstPaint. Example: firstStr 40.2 and secondStr 30 plus a space of 4 gives 41 + 34 =
        // 75.
        Paint.FontMetrics metrics = firstPaint.getFontMetrics();
        float fontHeight = metrics.bottom - metrics.top;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSpecMode != MeasureSpec.EXACTLY) {
            int finalHeight = (int) Math.ceil(fontHeight);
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
            minWidth += (int) Math.ceil(firstStr == null ? 0 : firstPaint.measureText(firstStr));
            minWidth += (int) Math.ceil(secondStr == null ? 0 : firstPaint.measureText(secondStr) + firstPaint.measureText(FormatUtils.SPACE));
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
        Paint.FontMetrics metrics = firstPaint.getFontMetrics();
        float fontHeight = metrics.bottom - metrics.top;
        float contentHeight = getHeight() - getPaddingBottom() - getPaddingTop();
        // Centres the font box vertically in the padded content area: start at the content bottom,
        // move up half the spare height, then by metrics.bottom. Example: height 40, no padding,
        // top -28, bottom 7: font height 35, spare 5, baseline 40 - 2.5 - 7 = 30.5.
        float baseLine = getHeight() - getPaddingBottom() - (contentHeight - fontHeight) / 2 - metrics.bottom;

        float textCenterHeight = getPaddingTop()
                + (contentHeight - fontHeight) / 2
                + fontHeight / 2 + 1 * getContext().getResources().getDisplayMetrics().density;

        float leftMargin = getPaddingLeft();

        if (mode == MODE_TEXT && firstStr != null) {
            canvas.drawText(firstStr, leftMargin, baseLine, deltaPaint);
        } else if (mode == MODE_RICH && firstStr != null) {
            canvas.drawText(firstStr, leftMargin, baseLine, firstPaint);
            if (bitmap != null) {
                // The bitmap starts at the left padding over firstStr, at half of contentHeight
                // minus its height, measured from the view's top.
                canvas.drawBitmap(bitmap, leftMargin, (contentHeight - bitmap.getHeight()) * 0.5f, null);
            }
            if (!TextUtils.isEmpty(secondStr)) {
                // secondStr starts after firstStr and one space, both measured with firstPaint.
                canvas.drawText(secondStr, getPaddingLeft() + firstPaint.measureText(firstStr + " "), baseLine, deltaPaint);
            }
        }
    }
}
