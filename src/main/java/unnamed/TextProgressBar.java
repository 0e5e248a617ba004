/*
 * Custom view that draws a horizontal progress bar with text over it: a background, an optional
 * initial segment, and a progress drawable that runs from the end of that segment to the current
 * fraction. Progress is stored as a fraction from 0 to 1 of max. setProgress records a target and
 * a start time, and onDraw moves displayedProgress linearly toward that target, invalidating
 * itself until the animation ends. onMeasure derives progressBounds from the size and padding and
 * recomputes initialProgressRight, which the min-width, initial-progress and enable setters also
 * recompute. refreshDisplay invalidates directly on the constructing thread and posts the
 * invalidation from any other thread.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Process;
import android.view.View;
import android.widget.RemoteViews;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.text.DecimalFormat;

@RemoteViews.RemoteView
public class TextProgressBar extends View {
   /**
    * Used to load drawables, colors and strings by resource id.
    */
   private MarketBaseActivity activity;
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat(
            "#0.00");
    public static final DecimalFormat oneDecimalFormat = new DecimalFormat(
            "#.0");

    /**
     * Base animation length in milliseconds; setProgress scales it by the target fraction.
     */
    private static final int PROGRESS_ANIMATION_TIME = 2000;

    private Typeface progressTextTypeface = Typeface.DEFAULT;
    private Paint textPaint;
    // text color
    private ColorStateList progressTextColors;
    /**
     * Resolved text color; it is also the fallback when a state list has no entry for the current
     * state.
     */
    private int progressTextColor;
    // the progress background
    private Drawable progressBackground;
    // resource id of the progress background
    private int progressBackgroundResId;
    // whether the progress text is visible
    private boolean progressTextVisible = true;
    // resource id of the progress
    private int progressResId;

    private int initialProgressResId;
    private Drawable progressDrawable;
    private Drawable initialProgressDrawable;

    // 最大值
    private long max = 100;

    private final String emptyText = "-";
    // 最大值文字
    private String maxText = "";

    // 当前进度
    private float progress;
    // 实时显示的进度
    private float displayedProgress = 0f;
    /**
     * Last drawn value in units of max, written on every draw that shows numeric text.
     */
    float displayValue;
    // 起始点
    private float animStartProgress = 0f;
    // 第一个进度条的进度
    private float initialProgress = 0f;

    /**
     * Content rectangle inside the padding, set in onMeasure and empty until the first measure.
     */
    private Rect progressBounds = new Rect();
    /**
     * X pixel where the initial segment ends and the progress drawable begins; 0 when the initial
     * segment is disabled.
     */
    private int initialProgressRight = 0;

    private int animDuration;
    private long animStartTime;

    private StringBuilder textBuilder = new StringBuilder(4);

    private boolean initialProgressEnabled = false;

    private String centerText;

    /**
     * Pixel width the progress drawable always keeps; the bar's length scales over the content
     * width minus this value.
     */
    private int minProgressWidth;
    private long uiThreadId;
    public TextProgressBar(MarketBaseActivity activity) {
        super(activity);
        this.activity=activity;
        setFocusable(false);
        setClickable(false);
        setFocusableInTouchMode(false);
        // The creating thread's id is the one refreshDisplay treats as allowed to invalidate
        // directly.
        uiThreadId = Process.myTid();
        initPaint();
    }

    @SuppressWarnings("deprecation")
    private void initPaint() {
        textPaint = new Paint();
        progressTextColor = getResources().getColor(R.color.item_content);
        textPaint.setColor(progressTextColor);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(progressTextTypeface);
        textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_14_pt));
    }

    /**
     * Returns the target fraction, not the animated on-screen value; synchronized with setProgress
     * and onDraw.
     */
    public synchronized float getProgress() {
        return progress;
    }

    /**
     * 等同于 android:progressBackground
     * 
     * @param resid
     */
    public void setProgressBackgroundResource(int resid) {
        // Repeating the current id does nothing; because the field starts at 0, passing 0 as the
        // first id is also a no-op.
        if (progressBackgroundResId != resid) {
            progressBackgroundResId = resid;
            try {
                progressBackground = activity.loadDrawable(progressBackgroundResId);
                if (progressBackground != null) {
                    // Before layout the size is 0, but onMeasure sets the bounds again anyway.
                    progressBackground.setBounds(0, 0, getWidth(), getHeight());
                }
            } catch (Exception e) {
            	Logger.error("Unable to find resource: "
                        + progressBackgroundResId, e);
                progressBackground = null;
                // Setting the id to -1 on failure means a later call with the same id tries to
                // load it again.
                progressBackgroundResId = -1;
            }
            invalidate();
        }
    }

    /**
     * 设置进度图片资源
     * 
     * @param resid
     */
    public void setProgressResource(int resid) {
        loadProgressDrawable(resid, false);
    }

    public void loadProgressDrawable(int resid, boolean force) {
        // force skips the same-id check so the drawable is loaded again.
        if (progressResId != resid || force) {
            progressResId = resid;
            try {
                progressDrawable = activity.loadDrawable(progressResId);
            } catch (Exception e) {
            	Logger.error("Unable to find resource: " + progressResId,
                        e);
                progressDrawable = null;
                progressResId = -1;
            }
            invalidate();
        }
    }
    
    public void setProgressDrawable(Drawable drawable){
    	try {
    		// progressResId is left unchanged, so a later setProgressResource with the previous id
    		// is still skipped.
    		this.progressDrawable=drawable;
		} catch (Exception e) {
			
		}
    	invalidate();
    }

    public void setInitialProgressResource(int resid) {
        if (initialProgressResId != resid) {
            initialProgressResId = resid;
            try {
                initialProgressDrawable = activity.loadDrawable(initialProgressResId);
            } catch (Exception e) {
                // Unlike the other loaders, a failure here is not logged.
                initialProgressDrawable = null;
                initialProgressResId = -1;
            }
            invalidate();
        }
    }

    /**
     * 是否显示初始进度
     * 
     * @param enabled
     */
    public void setInitialProgressEnabled(boolean enabled) {
        initialProgressEnabled = enabled;
        // Example: left 10, width 200, min width 20, initial 0.5 gives 10 + (int)(0.5 * 180) + 10
        // = 110.
        initialProgressRight = initialProgressEnabled ? (progressBounds.left + (int) (initialProgress * (progressBounds
                .width() - minProgressWidth))) + (minProgressWidth >> 1) : 0;
        refreshDisplay();
    }

    public void setMinProgressWidth(int width) {
        minProgressWidth = width;

        initialProgressRight = initialProgressEnabled ? (progressBounds.left + (int) (initialProgress * (progressBounds
                .width() - minProgressWidth))) + (minProgressWidth >> 1) : 0;
        refreshDisplay();
    }

    // 不支持不确定模式
    public void setIndeterminate(boolean indeterminate) {
    }

    /**
     * A non-positive max keeps the previous max for scaling and only changes the label to "-".
     */
    public void setMax(long max) {
        if (max > 0) {
            this.max = max;
            maxText = FormatUtils.formatTrim(this.max);
        } else {
            maxText = emptyText;
        }
    }

    public void setProgressCount(int progress, boolean animate) {
        // A count becomes a fraction of max, e.g. 50 of 200 gives 0.25.
        setProgress(progress / (float) max, animate);
    }

    public void setInitialProgress(int initialProgress) {
        setInitialProgress(initialProgress / (float) max);
    }

    public void setInitialProgress(float initialProgress) {
        // Negative values are ignored; values above 1 are stored here without clamping.
        if (initialProgress >= 0) {
            this.initialProgress = initialProgress;
            initialProgressRight = initialProgressEnabled ? (progressBounds.left + (int) ((this.initialProgress) * (progressBounds
                    .width() - minProgressWidth))) + (minProgressWidth >> 1)
                    : 0;

            // Keeps the main progress from lagging behind the initial segment by jumping to it
            // without animation.
            if (this.displayedProgress < this.initialProgress) {
                setProgress(initialProgress, false);
            }
            refreshDisplay();
        }
    }

    /**
     * 进度值
     * 
     * @param progress
     * @param animate
     */
    public synchronized void setProgress(float progress, boolean animate) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        this.progress = progress;
        // Clearing centerText makes the text go back to the numeric value over max.
        centerText = null;
        animStartTime = System.currentTimeMillis();

        if (animate) {
            // Below one half, smaller targets animate longer: 0.2 gives 1600 ms, 0.5 gives 1000
            // ms, 0.8 gives 1600 ms, and a target of 1 jumps at once.
            if (this.progress < 0.5f) {
                animDuration = (int) (PROGRESS_ANIMATION_TIME * (1 - this.progress));
            } else if (this.progress < 1) {
                animDuration = (int) (PROGRESS_ANIMATION_TIME * this.progress);
            } else {
                animDuration = 0;
                displayedProgress = this.progress;
            }
        } else {
            animDuration = 0;
            displayedProgress = this.progress;
        }

        // Animation starts from the last drawn value, so a new target set mid-animation continues
        // from what is on screen.
        animStartProgress = displayedProgress;
        refreshDisplay();
    }

    /**
     * 字体大小
     * 
     * @param size
     */
    public void setProgressTextSize(int size) {
        textPaint.setTextSize(size);
        // Height depends on font metrics in onMeasure, so a new size needs a new layout.
        requestLayout();// requests the component remeasure itself
    }

    public void setProgressTextColor(ColorStateList textColors) {
        progressTextColors = textColors;
        // The color is resolved for the current drawable state, keeping the previous color if
        // nothing matches.
        progressTextColor = progressTextColors.getColorForState(
                getDrawableState(), progressTextColor);
        textPaint.setColor(progressTextColor);
        refreshDisplay();
    }

    public void setProgressTextColor(int textColor) {
        progressTextColors = null;
        progressTextColor = textColor;
        textPaint.setColor(progressTextColor);
        refreshDisplay();
    }

    public void setProgressTextFont(Typeface progressTextTypeface) {
        this.progressTextTypeface = progressTextTypeface;
        textPaint.setTypeface(progressTextTypeface);
        refreshDisplay();
    }

    /**
     * 是否显示进度文字
     * 
     * @param visible
     */
    public void setProgressTextVisible(boolean visible) {
        // No redraw is requested here; the change shows on the next draw.
        progressTextVisible = visible;
    }

    /**
     * 设置代替进度显示的文字
     * 
     * @param text
     */
    public void setCenterText(String text) {
        centerText = text;
        refreshDisplay();
    }

    private void refreshDisplay() {
        if (uiThreadId == Process.myTid()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;

        // Width is the exact spec, or else the background's intrinsic width (0 without a
        // background), capped under AT_MOST.
        int w = widthMode == MeasureSpec.EXACTLY ? widthSize
                : (progressBackground == null ? 0 : progressBackground
                        .getIntrinsicWidth());
        if (widthMode == MeasureSpec.AT_MOST) {
            w = Math.min(w, widthSize);
        }

        // Height is the exact spec, or else the text height rounded up, capped under AT_MOST.
        int h = heightMode == MeasureSpec.EXACTLY ? heightSize
                : (int) Math.ceil(textHeight);
        if (heightMode == MeasureSpec.AT_MOST) {
            h = Math.min(h, heightSize);
        }

        if(progressBackground!=null)
            progressBackground.setBounds(0, 0, w, h);
        progressBounds.set(getPaddingLeft(), getPaddingTop(), w
                - getPaddingRight(), h - getPaddingBottom());

        // Recomputed here because it depends on progressBounds, which has just changed.
        initialProgressRight = initialProgressEnabled ? (progressBounds.left + (int) ((initialProgress) * (progressBounds
                .width() - minProgressWidth))) + (minProgressWidth >> 1) : 0;

        setMeasuredDimension(w, h);
    }

    @Override
    public void setPressed(boolean p) {
        // 如果父控件处于按下状态，就不要让子控件的按下状态传播
        if (!p || !(getParent() instanceof View)
                || !((View) getParent()).isPressed()) {
            super.setPressed(p);
        }
    }

    public final void resetAnimation() {
        // With a duration of 0, the next draw reaches the target at once.
        animDuration = 0;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas c) {

        float internalProgress = 1.0f;
        // A target of exactly 0 or 1 skips interpolation and is drawn immediately, whatever the
        // animate flag was.
        if (progress != 0f && progress != 1f) {
            long currentTime = System.currentTimeMillis();
            long passedTime = currentTime - animStartTime;
            // If the clock has gone backwards, the start value is held.
            if (passedTime < 0) {
                internalProgress = 0.0f;
            } else if (passedTime >= animDuration) {
                internalProgress = 1.0f;
            } else {
                internalProgress = (float) passedTime / animDuration;
            }
        }
        // Linear interpolation: from start 0.2 to target 0.6, halfway through the duration gives
        // 0.4.
        displayedProgress = animStartProgress
                + (progress - animStartProgress) * internalProgress;
        // 绘制背景
        if (progressBackground != null) {
            progressBackground.draw(c);
        }

        // 绘制进度
        if (initialProgressDrawable != null && initialProgress > 0) {
            initialProgressDrawable.setBounds(progressBounds.left, progressBounds.top,
                    initialProgressRight, progressBounds.bottom);
            initialProgressDrawable.draw(c);
        }
        if (progressDrawable != null) {
            // Only a nine-patch, or a container currently showing one, gets its bounds set here;
            // any other drawable is drawn with the bounds it already has.
            boolean isNinePath = progressDrawable instanceof NinePatchDrawable
                    || (progressDrawable instanceof DrawableContainer && ((DrawableContainer) progressDrawable)
                            .getCurrent() instanceof NinePatchDrawable);
            if (isNinePath) {
                // Zero progress collapses the bounds so nothing shows.
                if (displayedProgress == 0) {
                    progressDrawable.setBounds(0, 0, 0, 0);
                } else {
                    // Example: left 10, width 200, min width 20, displayed 0.5 gives right =
                    // (int)(10 + 180 * 0.5) + 20 = 120, with the left edge at
                    // initialProgressRight.
                    progressDrawable
                            .setBounds(
                                    initialProgressRight,
                                    progressBounds.top,
                                    (int) (progressBounds.left + (progressBounds
                                            .width() - minProgressWidth)
                                            * displayedProgress)
                                            + minProgressWidth,
                                    progressBounds.bottom);
                }
            }
            progressDrawable.draw(c);
        }

        // 绘制文字
        if (progressTextVisible) {
            // The buffer is cleared and refilled on each draw.
            textBuilder.delete(0, textBuilder.length());
            if (centerText == null) {
                // Example: max 200 and displayed 0.25 give 50, truncated to a long before
                // formatting.
                displayValue = displayedProgress * (float) max;
                textBuilder.append(FormatUtils
                        .formatTwoDecimals((long) displayValue) + "/" + maxText);
            } else {
                textBuilder.append(centerText);
            }
            // Text starts at x = 0, with its baseline placed so the glyphs are centered
            // vertically: half the height minus half of descent plus ascent.
            c.drawText(textBuilder.toString(), 0, (int) (getHeight() / 2 - (textPaint
                    .descent() + textPaint.ascent()) / 2), textPaint);
        }
        // Keeps redrawing until the interpolation reaches 1.
        if (internalProgress != 1.0f) {
            invalidate();
        }
    }

    /**
     * Called when the drawable state changes. Updates the state of the
     * background and progress drawables and the progress text color.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        int[] state = getDrawableState();

        if (progressBackground != null && progressBackground.isStateful()) {
            progressBackground.setState(state);
        }

        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(state);
        }

        // Only applies when a color state list was set; the int color setter clears the list, so a
        // fixed color stays fixed.
        if (progressTextColors != null) {
            progressTextColor = progressTextColors.getColorForState(state,
                    progressTextColor);
            textPaint.setColor(progressTextColor);
        }
        invalidate();
    }

}
