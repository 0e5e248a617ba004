/*
 * Indeterminate circular spinner drawn as one arc, whose start angle is driven by a rotation
 * animator and whose length is driven by a sweep animator. The two PropertyAnimator instances
 * write angle and arc through Property adapters, and each setter invalidates the drawable so
 * draw() shows the new values. Each repeat of the sweep animator flips between a growing and a
 * shrinking phase. On each switch to growing, the arc moves to the next of three colors and shifts
 * baseAngle by 60 degrees. start() and stop() run or cancel both animators together.
 */
package unnamed;

import android.util.Property;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.azyx.play.R;

/**
 * Drawable which shows a loading spinning animation
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private static final Interpolator linearInterpolator = new LinearInterpolator();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Drawing rectangle, inset from the real bounds in onBoundsChange.
     */
    private final RectF bounds = new RectF();
    private float angle, arc;
    private boolean running;
    private float baseAngle;
    private PropertyAnimator rotationAnimator, sweepAnimator;
    private float strokeWidth;
    private Paint paint;
    private boolean forward;
    private int[] colors;
    private int colorIndex, nextColorIndex;

    public CircularProgressDrawable(Context context, float strokeWidth) {
        super();
        this.strokeWidth = strokeWidth;

        colors = new int[3];
        colors[0] = context.getResources().getColor(R.color.circle_progress_red);
        colors[1] = context.getResources().getColor(R.color.circle_progress_yellow);
        colors[2] = context.getResources().getColor(R.color.circle_progress_green);
        colorIndex = 0;
        nextColorIndex = 1;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(this.colors[colorIndex]);

        createAnimators();
    }

    @Override
    public void draw(Canvas canvas) {
        // In the growing phase the sweep rises from 30 to 330 degrees as arc goes from 0 to 300,
        // and the color blends toward the next color by arc / 300; at arc 150 the sweep is 180 and
        // the blend 0.5. In the shrinking phase the start moves forward by arc while the end stays
        // at angle - baseAngle + 330, so the tail catches up with the head.
        float startAngle = angle - baseAngle;
        float sweepAngle = arc;
        float defaultArc = 30;
        if (forward) {
            paint.setColor(interpolateColor(colors[colorIndex], colors[nextColorIndex], arc / 300));
            sweepAngle += defaultArc;
        } else {
            startAngle += arc;
            sweepAngle = 360 - arc - defaultArc;
        }
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Blends each RGB channel linearly and forces full alpha; for example, red channels 200 and
     * 100 at fraction 0.5 give 150.
     */
    private static int interpolateColor(int color1, int color2, float fraction) {
        int a = 0xff;
        int r = (int) (((color1 & 0xff0000) >> 16) * (1 - fraction) + ((color2 & 0xff0000) >> 16) * fraction);
        int g = (int) (((color1 & 0xff00) >> 8) * (1 - fraction) + ((color2 & 0xff00) >> 8) * fraction);
        int b = (int) (((color1 & 0xff) >> 0) * (1 - fraction) + ((color2 & 0xff) >> 0) * fraction);
        return Color.argb(a, r, g, b);
    }

    /**
     * forward starts false, so the first sweep repeat switches to growing and moves the color pair
     * from 0/1 to 1/2. The indexes wrap modulo 3.
     */
    private void advanceColors() {
        forward = !forward;
        if (forward) {
            colorIndex = ++colorIndex % this.colors.length;
            nextColorIndex = ++nextColorIndex % this.colors.length;
            baseAngle = (baseAngle + 60) % 360;
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Insets by half the stroke plus half a pixel so the round-capped stroke stays inside the
        // bounds; a 4 px stroke trims 2.5 px from each side.
        this.bounds.left = bounds.left + strokeWidth / 2 + .5f;
        this.bounds.right = bounds.right - strokeWidth / 2 - .5f;
        this.bounds.top = bounds.top + strokeWidth / 2 + .5f;
        this.bounds.bottom = bounds.bottom - strokeWidth / 2 - .5f;
    }

    /**
     * Adapters through which the animators read and write angle and arc.
     */
    private Property<CircularProgressDrawable, Float> angleProperty =
            new Property<CircularProgressDrawable, Float>(Float.class, "angle") {
                @Override
                public Float get(CircularProgressDrawable object) {
                    return (object.getAngle());
                }

                @Override
                public void set(CircularProgressDrawable object, Float value) {
                    object.setAngle(value);
                }
            };

    private Property<CircularProgressDrawable, Float> arcProperty =
            new Property<CircularProgressDrawable, Float>(Float.class, "arc") {
                @Override
                public Float get(CircularProgressDrawable object) {
                    return (object.getArc());
                }

                @Override
                public void set(CircularProgressDrawable object, Float value) {
                    object.setArc(value);
                }
            };

    private void createAnimators() {
        // Rotation animates angle toward 360 over 2000 ms at constant speed. Sweep animates arc
        // toward 300 over 600 ms, slowing near the end.
        rotationAnimator = PropertyAnimator.ofFloat(this, angleProperty, 360);
        rotationAnimator.setInterpolator(linearInterpolator);
        rotationAnimator.setDuration(2000L);
        rotationAnimator.setRepeatMode(1);
        rotationAnimator.setRepeatCount(-1);

        sweepAnimator = PropertyAnimator.ofFloat(this, arcProperty, 300);
        sweepAnimator.setInterpolator(decelerateInterpolator);
        sweepAnimator.setDuration(600L);
        sweepAnimator.setRepeatMode(1);
        sweepAnimator.setRepeatCount(-1);
        // Only onRepeat does anything: each sweep cycle end switches phase and color.
        sweepAnimator.addListener(new ListenableTask.TaskListener() {
            @Override
            public void onStart(ListenableTask task) {
            }

            @Override
            public void onFinish(ListenableTask task) {
            }

            @Override
            public void onCancel(ListenableTask task) {
            }

            @Override
            public void onRepeat(ListenableTask task) {
                advanceColors();
            }

        });
    }

    @Override
    public void start() {
        // The running flag keeps repeated start or stop calls from restarting or re-cancelling the
        // animators.
        if (!isRunning()) {
            running = true;
            rotationAnimator.start();
            sweepAnimator.start();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            running = false;
            rotationAnimator.cancel();
            sweepAnimator.cancel();
            invalidateSelf();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidateSelf();
    }

    public float getAngle() {
        return angle;
    }

    public void setArc(float arc) {
        this.arc = arc;
        invalidateSelf();
    }

    public float getArc() {
        return arc;
    }
}
