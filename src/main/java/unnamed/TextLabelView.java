/*
 * Keeps one string, a Paint and an optional ColorStateList, and caches the measured size against
 * the text and both measure specs. The text and size setters call requestLayout, whose override
 * clears that cache so the next onMeasure recomputes. The colour setters only store the list,
 * which reaches the Paint at the next drawable-state change.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws one line of text with its own Paint, vertically centred inside the padding. It measures
 * again when the text, the measure specs or the layout change.
 */
public class TextLabelView extends View {
    private Paint paint = new Paint();
    private String text;
    private ColorStateList textColors;
    private int currentColor;

    public TextLabelView(Context context) {
        super(context);
        paint.setAntiAlias(true);
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, 
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setTextSizeWithUnit(int unit, float textSize) {
        paint.setTextSize(TypedValue.applyDimension(unit, textSize,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    /**
     * Only stores the colour; the Paint keeps its old colour until drawableStateChanged runs.
     */
    public void setTextColor(int color) {
        textColors = ColorStateList.valueOf(color);
    }

    public void setTextColor(ColorStateList color) {
        this.textColors = color;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (textColors != null) {
            // A state with no matching colour yields 0, which is fully transparent.
            int color = textColors.getColorForState(getDrawableState(), 0);
            if (color != currentColor) {
                currentColor = color;
            }
            paint.setColor(currentColor);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With null text onMeasure gives 0 by 0, so drawing stops here before drawText would
        // receive null.
        if (getMeasuredWidth() == 0) {
            Logger.d("onDraw getMeasuredWidth 0!");
            return;
        }

        super.onDraw(canvas);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float fw = fm.bottom - fm.top;
        float fh = getHeight() - getPaddingBottom() - getPaddingTop();
        float fx = getPaddingLeft();
        // Centres the font's top-to-bottom box in the padded height. Example: height 40, no
        // padding, top -28 and bottom 7 give a 35 px box with 2.5 px spare on each side, so the
        // baseline is 40 - 2.5 - 7 = 30.5.
        float fy = getHeight() - getPaddingBottom() - (fh - fw) / 2 - fm.bottom;
        canvas.drawText(text, fx, fy, paint);
    }

    private String mMeasuredText;
    private int mMeasuredWidthSpec;
    private int mMeasuredHeightSpec;
    private float mTextWidth;

    @Override
    public void requestLayout() {
        // Clearing the cached text makes the next onMeasure miss the cache.
        mMeasuredText = null;
        super.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (text == null) {
            setMeasuredDimension(0, 0);
            return;
        }

        // The same text with the same measure specs and no layout request reuses the last size.
        if (text.equals(mMeasuredText) && widthMeasureSpec == mMeasuredWidthSpec
                && heightMeasureSpec == mMeasuredHeightSpec) {
            // onMeasure must always call setMeasuredDimension, so the previous size is set again.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            Logger.d(" Repeat measure ignored ! ");
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        mTextWidth = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float fheight = fm.bottom - fm.top;

        int width, height;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Example: text 57.8 px wide with 8 px padding on each side gives 73, which is cut to
            // 60 under AT_MOST 60.
            width = (int) mTextWidth + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // The font box height is rounded up before the padding is added.
            height = (int) Math.ceil(fheight) + getPaddingBottom() + getPaddingTop();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        mMeasuredText = text;
        mMeasuredWidthSpec = widthMeasureSpec;
        mMeasuredHeightSpec = heightMeasureSpec;

        setMeasuredDimension(width, height);
    }
}
