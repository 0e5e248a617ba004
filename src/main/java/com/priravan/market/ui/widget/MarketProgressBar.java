package com.priravan.market.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * Horizontal download bar: a track, the "initial" part (what was there before this download,
 * drawn with its own drawable), the progress on top, an optional moving scan drawable, and a
 * centre text or the percentage. Int values are percents (0 to 100), float values are ratios
 * (0 to 1).
 */
public class MarketProgressBar extends ProgressBar {
    private static final int MAX = 100;
    private Drawable trackDrawable;
    private Drawable progressDrawable;
    private Drawable initialDrawable;
    private Drawable animDrawable;
    private boolean initialEnabled = false;
    private boolean animEnabled = false;
    private boolean progressTextVisible = false;
    private boolean inProcess = true;
    private CharSequence centerText;
    private ColorStateList textColor = ColorStateList.valueOf(0xff333333);
    private float minProgressWidth = 0;
    private int textGravity = Gravity.CENTER;
    private float ratio = 0;
    private float initialRatio = 0;
    private float animOffset = 0;
    private ValueAnimator animator;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public MarketProgressBar(Context context) {
        this(context, null);
    }

    public MarketProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(MAX);
        setIndeterminate(false);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                context.getResources().getDisplayMetrics()));
    }

    /** indeterminate: the bar shows no value and the scan drawable runs. */
    public MarketProgressBar(Context context, boolean indeterminate) {
        this(context, null);
        setAnimProgressEnabled(indeterminate);
    }

    public void setProgressBackgroundResource(int resId) {
        trackDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setProgressResource(int resId) {
        progressDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setInitialProgressResource(int resId) {
        initialDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setInitialProgressEnabled(boolean enabled) {
        initialEnabled = enabled;
        invalidate();
    }

    public void setInitialProgress(int percent) {
        setInitialProgress(percent / (float) MAX);
    }

    public void setInitialProgress(float ratio) {
        initialRatio = clamp(ratio);
        setSecondaryProgress((int) (initialRatio * MAX));
        invalidate();
    }

    public void setAnimProgressDrawable(Drawable drawable) {
        animDrawable = drawable;
    }

    /** Runs the scan drawable across the bar until turned off. */
    public void setAnimProgressEnabled(boolean enabled) {
        animEnabled = enabled;
        if (enabled) {
            postInvalidateOnAnimation();
        }
        invalidate();
    }

    public void setMinProgressWidth(int width) {
        minProgressWidth = width;
    }

    public void setMinProgressWidth(float width) {
        minProgressWidth = width;
    }

    public void setProgressTextVisible(boolean visible) {
        progressTextVisible = visible;
        invalidate();
    }

    public void setProgressTextColor(int color) {
        setProgressTextColor(ColorStateList.valueOf(color));
    }

    public void setProgressTextColor(ColorStateList colors) {
        if (colors != null) {
            textColor = colors;
            invalidate();
        }
    }

    public void setProgressTextSize(int px) {
        textPaint.setTextSize(px);
        invalidate();
    }

    public void setProgressTextSize(float px) {
        textPaint.setTextSize(px);
        invalidate();
    }

    /** Gravity of the text in the bar. */
    public void setmDrbGravity(int gravity) {
        textGravity = gravity;
        invalidate();
    }

    public void setCenterText(String text) {
        setCenterText((CharSequence) text);
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
        invalidate();
    }

    /** Sets the text colour, whether the bar shows a running process, and the centre text. */
    public void update(int color, boolean inProcessEnabled, CharSequence text) {
        textColor = ColorStateList.valueOf(color);
        inProcess = inProcessEnabled;
        centerText = text;
        invalidate();
    }

    public void setProgressValue(int percent, boolean animated) {
        setRatio(percent / (float) MAX, animated);
    }

    public void updateProgress(int percent, boolean animated) {
        setProgressValue(percent, animated);
    }

    public void setProgressAnimated(int percent, boolean animated) {
        setProgressValue(percent, animated);
    }

    public void setProgressCount(int percent, boolean animated) {
        setProgressValue(percent, animated);
    }

    public void updateProgress(float ratio, boolean animated) {
        setRatio(ratio, animated);
    }

    public void setProgressAnimated(float ratio, boolean animated) {
        setRatio(ratio, animated);
    }

    public void animateProgress(float ratio, boolean animated) {
        setRatio(ratio, animated);
    }

    public void animateTo(float ratio, boolean animated) {
        setRatio(ratio, animated);
    }

    public void setProgressRatio(float ratio, boolean animated) {
        setRatio(ratio, animated);
    }

    public float getProgressRatio() {
        return ratio;
    }

    /** Stops a running progress animation where it is. */
    public void resetAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Back to empty: no progress, no initial part, no text. */
    public void clear() {
        resetAnimation();
        ratio = 0;
        initialRatio = 0;
        centerText = null;
        setProgress(0);
        setSecondaryProgress(0);
        invalidate();
    }

    private void setRatio(float target, boolean animated) {
        target = clamp(target);
        resetAnimation();
        if (animated && target > ratio) {
            animator = ValueAnimator.ofFloat(ratio, target);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyRatio((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            applyRatio(target);
        }
    }

    private void applyRatio(float value) {
        ratio = value;
        setProgress((int) (value * MAX));
        invalidate();
    }

    private static float clamp(float value) {
        return value < 0 ? 0 : (value > 1 ? 1 : value);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int width = right - left;
        if (trackDrawable == null && progressDrawable == null && initialDrawable == null) {
            super.onDraw(canvas);
        } else {
            if (trackDrawable != null) {
                trackDrawable.setBounds(left, top, right, bottom);
                trackDrawable.draw(canvas);
            }
            if (progressDrawable != null && ratio > 0) {
                int w = (int) Math.max(width * ratio, minProgressWidth);
                progressDrawable.setBounds(left, top, left + Math.min(w, width), bottom);
                progressDrawable.draw(canvas);
            }
            if (initialEnabled && initialDrawable != null && initialRatio > 0) {
                int w = (int) Math.max(width * Math.min(initialRatio, Math.max(ratio, initialRatio)), minProgressWidth);
                initialDrawable.setBounds(left, top, left + Math.min(w, width), bottom);
                initialDrawable.draw(canvas);
            }
        }
        if (animEnabled && animDrawable != null && width > 0) {
            int w = animDrawable.getIntrinsicWidth() > 0 ? animDrawable.getIntrinsicWidth() : width / 4;
            animOffset = (animOffset + width / 60f) % (width + w);
            int x = left + (int) animOffset - w;
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            animDrawable.setBounds(x, top, x + w, bottom);
            animDrawable.draw(canvas);
            canvas.restore();
            postInvalidateOnAnimation();
        }
        CharSequence text = centerText;
        if (progressTextVisible && inProcess) {
            text = (int) (ratio * 100) + "%";
        }
        if (text != null && text.length() > 0) {
            String s = text.toString();
            textPaint.setColor(textColor.getColorForState(getDrawableState(), textColor.getDefaultColor()));
            textPaint.getTextBounds(s, 0, s.length(), bounds);
            float textWidth = textPaint.measureText(s);
            float x;
            int horizontal = textGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                x = left;
            } else if (horizontal == Gravity.RIGHT) {
                x = right - textWidth;
            } else {
                x = left + (width - textWidth) / 2f;
            }
            float y = top + (bottom - top) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(s, x, y, textPaint);
        }
    }
}
