package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

/**
 * An arc that fills with progress: it starts at the initial angle and spans ratio degrees when
 * full. A delta part can follow the progress in its own colour; the style picks the colour of the
 * progress (0 normal, 1 waiting, 2 installing, 3 validating). Each change of the shown progress
 * goes to the progress change listener.
 */
public class ProgressArcView extends View {

    /** Hears the progress shown, a fraction from 0 to 1. */
    public interface ProgressChangeListener {
        void onProgressChanged(float progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float initProgress;
    private float ratio = 360f;
    private int arcDiameter;
    private int style;
    private int progressColor;
    private int deltaProgressColor;
    private int waitingProgressColor;
    private int installingProgressColor;
    private int validatingProgressColor;
    private float progress;
    private float deltaProgress;
    private ValueAnimator animator;
    private ProgressChangeListener progressChangeListener;

    public ProgressArcView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaint() {
        return paint;
    }

    /** The angle, in degrees, where the arc starts. */
    public void setInitProgress(float initProgress) {
        this.initProgress = initProgress;
        invalidate();
    }

    /** The degrees the arc spans when full. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public void setArcDiameter(int arcDiameter) {
        this.arcDiameter = arcDiameter;
        requestLayout();
    }

    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        this.progressChangeListener = listener;
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setDeltaProgressColor(int color) {
        this.deltaProgressColor = color;
        invalidate();
    }

    public void setWaitingProgressColor(int color) {
        this.waitingProgressColor = color;
        invalidate();
    }

    public void setInstallingProgressColor(int color) {
        this.installingProgressColor = color;
        invalidate();
    }

    public void setValidatingProgressColor(int color) {
        this.validatingProgressColor = color;
        invalidate();
    }

    /** Shows progress at once; a call from another thread (a scan's progress) is posted to the UI thread. */
    public void setProgress(final float progress) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    setProgress(progress);
                }
            });
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        this.deltaProgress = 0;
        showProgress(progress);
    }

    /**
     * Runs the arc to progress, with deltaProgress after it; with init it starts from empty, else
     * from the progress shown.
     */
    public void setProgressAnimated(float progress, float deltaProgress, boolean init) {
        if (animator != null) {
            animator.cancel();
        }
        this.deltaProgress = deltaProgress;
        float from = init ? 0f : this.progress;
        animator = ValueAnimator.ofFloat(from, progress);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void showProgress(float value) {
        progress = Math.max(0f, Math.min(1f, value));
        invalidate();
        if (progressChangeListener != null) {
            progressChangeListener.onProgressChanged(progress);
        }
    }

    private int getStyleColor() {
        switch (style) {
            case 1:
                return waitingProgressColor;
            case 2:
                return installingProgressColor;
            case 3:
                return validatingProgressColor;
            default:
                return progressColor;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (arcDiameter > 0) {
            int size = arcDiameter + (int) Math.ceil(paint.getStrokeWidth());
            setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float diameter = arcDiameter > 0 ? arcDiameter
                : Math.min(getWidth(), getHeight()) - paint.getStrokeWidth();
        float left = (getWidth() - diameter) / 2f;
        float top = (getHeight() - diameter) / 2f;
        arcBounds.set(left, top, left + diameter, top + diameter);
        float sweep = ratio * progress;
        if (sweep > 0) {
            paint.setColor(getStyleColor());
            canvas.drawArc(arcBounds, initProgress, sweep, false, paint);
        }
        float deltaSweep = ratio * Math.min(deltaProgress, 1f - progress);
        if (deltaSweep > 0) {
            paint.setColor(deltaProgressColor);
            canvas.drawArc(arcBounds, initProgress + sweep, deltaSweep, false, paint);
        }
    }
}
