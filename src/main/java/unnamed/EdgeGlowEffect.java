/*
 * Draws an overscroll glow as a large translucent circle, clipped to a strip at the top of the
 * bounds. It works as a state machine: a pull grows the glow, then it holds for PULL_TIME, fades
 * during PULL_DECAY and recedes to IDLE. onScrollChanged must run first to size the circle and
 * strip. Each drawOverlay call runs update, which eases alpha and vertical scale from their start
 * to their finish values over the current duration. drawOverlay then reports whether another frame
 * is needed.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class EdgeGlowEffect implements ScrollableChild {
    /**
     * State codes are not in order: RECEDE is 3 and PULL_DECAY is 4.
     */
    private int state = STATE_IDLE;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_ABSORB = 2;
    private static final int STATE_PULL_DECAY = 4;
    private static final int STATE_RECEDE = 3;
    private static final int PULL_TIME = 167;
    private static final int PULL_DECAY_TIME = 2000;
    private static final float MAX_ALPHA = 0.5f;
    private static final float GLOW_ALPHA_START = 0.3f;
    private final Rect bounds = new Rect();
    private final Paint paint = new Paint();
    private float targetScale;
    private float glowAlphaStart;
    private float glowAlphaFinish;
    private float glowScaleXStart;
    private float glowScaleXFinish;
    private long startTime;
    private float duration;
    private float pullDistance;
    private float glowAlpha;
    private float glowScaleX;
    private float mBaseGlowScale;
    private final Interpolator interpolator;
    private float focalX = 0.5f;
    private float focalY = 0.5f;
    private static final float SIN_30 = (float) Math.sin(Math.PI / 6f);
    private static final float COS_30 = (float) Math.cos(Math.PI / 6f);

    public EdgeGlowEffect(Context context) {
        paint.setAntiAlias(true);
        int color = 0;
        try {
            // Reads the platform edge effect color through the hidden styleable
            Class<?> styleClass = Class.forName("com.android.internal.R$styleable");
            Field edgeEffectDefField = styleClass.getField("EdgeEffect");
            int[] edgeEffects = (int[]) edgeEffectDefField.get(null);
            TypedArray a = context.obtainStyledAttributes(edgeEffects);
            Field colorDefField = styleClass.getField("EdgeEffect_colorEdgeEffect");
            Object colorObj = colorDefField.get(null);
            color = a.getColor(Integer.parseInt(colorObj.toString()), 0xFF666666);
            a.recycle();
        }
        catch (Exception e) {
            // On any reflection or lookup failure the colour falls back to 0, which gives a
            // translucent black glow.
            color = 0;
        }

        // The RGB part is kept and the alpha is forced to 0x33; for example, 0xFF666666 becomes
        // 0x33666666. SRC_ATOP then draws only over pixels already present on the canvas.
        paint.setColor((color & 0xffffff) | 0x33000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        interpolator = new DecelerateInterpolator();
    }

    /**
     * Returns null below API 21, or when a resource lookup throws NotFoundException, so callers
     * must handle a null effect.
     */
    public static EdgeGlowEffect create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return new EdgeGlowEffect(context);
            }
            catch (Resources.NotFoundException e) {
                Logger.d("Viewpager EdgeEffect resource not found");
                Logger.logException(e);
            }
        }

        return null;
    }

    @Override
    public void onScrollChanged(int w, int h) {
        // With sin 30° = 0.5, r is 1.5 times the width, and y, the circle's cap height, is about
        // 0.134 r. For w=1000 and h=500: r=1500, y≈201, x≈100, so targetScale≈0.5 and the strip is
        // 201 px tall.
        final float r = w * 0.75f / SIN_30;
        final float y = (r - r * COS_30);
        final float h1 = h * 0.75f / SIN_30;
        final float x = h1 - h1 * COS_30;
        mBaseGlowScale = r;
        targetScale = (y > 0) ? Math.min(x / y, 1.f) : 1.f;
        bounds.set(bounds.left, bounds.top, w, (int) Math.min(h, y));
    }

    @Override
    public boolean canScrollUp() {
        // True only when the glow is fully idle.
        return state == STATE_IDLE;
    }

    @Override
    public void onScrollOffset(float deltaDistance) {
        onPullWithOffset(deltaDistance, 0.5f);
    }

    public void onPullWithOffset(float deltaDistance, float displacement) {
        final long now = AnimationUtils.currentAnimationTimeMillis();
        this.focalY = displacement;
        // During PULL_DECAY, new pulls are ignored until the 2000 ms decay has run; only focalY is
        // updated.
        if (state == STATE_PULL_DECAY && now - startTime < duration) {
            return;
        }
        if (state != STATE_PULL) {
            glowScaleX = Math.max(0, glowScaleX);
        }

        state = STATE_PULL;
        startTime = now;
        duration = PULL_TIME;
        pullDistance += deltaDistance;
        // Alpha builds up by 0.8 per unit of pull and is capped at 0.5.
        glowAlpha = glowAlphaStart = Math.min(MAX_ALPHA, Math.abs(deltaDistance) * 0.8f + glowAlpha);
        if (pullDistance == 0) {
            glowScaleXStart = 0;
            glowScaleX = 0;
        } else {
            // Scale grows with the square root of the total pull times the strip height. For a
            // pull of 0.1 and a height of 201: 1 - 1/4.48 - 0.3 ≈ 0.477, then divided by 0.7 ≈
            // 0.68.
            glowScaleX = glowScaleXStart = (float) (Math.max(0.0, 1.0 - 1.0 / Math.sqrt(Math.abs(pullDistance) * bounds.height()) - GLOW_ALPHA_START)
                    / (1.0 - GLOW_ALPHA_START));
        }

        // Finish values equal start values, so the glow holds steady for PULL_TIME before update
        // moves it into decay.
        glowAlphaFinish = glowAlpha;
        glowScaleXFinish = glowScaleX;
    }

    @Override
    public void onScrollStopped() {
        // The pull total is reset on every stop. Only PULL and PULL_DECAY start the 600 ms recede
        // to zero; other states keep running as they are.
        pullDistance = 0;
        if (state == STATE_PULL || state == STATE_PULL_DECAY) {
            state = STATE_RECEDE;
            glowAlphaStart = glowAlpha;
            glowScaleXStart = glowScaleX;

            glowAlphaFinish = 0.f;
            glowScaleXFinish = 0.f;

            startTime = AnimationUtils.currentAnimationTimeMillis();
            duration = 600.f;
        }
    }

    @Override
    public boolean drawOverlay(Canvas canvas) {
        boolean doublePass = false;
        boolean complete = false;
        update();

        final int restoreCount = canvas.save();
        final float centerX = bounds.centerX();
        // The centre sits r above the strip's bottom edge, so the lowest point of the circle
        // touches the strip bottom and only its cap shows.
        final float centerY = bounds.height() - mBaseGlowScale;
        canvas.scale(1.f, Math.min(glowScaleX, 1.f) * targetScale, centerX,
                0);

        // A focalX of 0.5 gives no shift, while 1.0 shifts right by a quarter of the width. The
        // clip is applied before the translate, so the strip itself stays in place.
        float dx = (Math.max(0, Math.min(focalX, 1.f)) - 0.5f) * bounds.width() / 2f;
        canvas.clipRect(bounds);
        canvas.translate(dx, 0);
        paint.setAlpha((int) (0xff * glowAlpha));
        canvas.drawCircle(centerX, centerY, mBaseGlowScale, paint);
        canvas.restoreToCount(restoreCount);
        // A recede that has reached zero scale ends at once. doublePass keeps true as the result
        // for this last frame.
        if (state == STATE_RECEDE && glowScaleX == 0) {
            state = STATE_IDLE;
            doublePass = true;
        }
        // Returns true while another frame is needed
        if (state != STATE_IDLE || doublePass) {
            complete = true;
        }
        return complete;
    }

    private void update() {
        final long time = AnimationUtils.currentAnimationTimeMillis();
        // t is clamped to 1, so interpolation never overshoots the finish values.
        final float t = Math.min((time - startTime) / duration, 1.f);
        final float interp = interpolator.getInterpolation(t);
        glowAlpha = glowAlphaStart + (glowAlphaFinish - glowAlphaStart) * interp;
        glowScaleX = glowScaleXStart + (glowScaleXFinish - glowScaleXStart) * interp;

        // focalX moves halfway toward focalY each frame; for example, 0.5 toward 1 gives 0.75,
        // then 0.875.
        focalX = (focalX + focalY) / 2;

        if (t >= 0.999f) {
            switch (state) {
                case STATE_ABSORB:
                    state = STATE_RECEDE;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = 600.f;

                    glowAlphaStart = glowAlpha;
                    glowScaleXStart = glowScaleX;
                    glowAlphaFinish = 0.f;
                    glowScaleXFinish = 0.f;
                    break;
                case STATE_PULL:
                    state = STATE_PULL_DECAY;
                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = PULL_DECAY_TIME;

                    glowAlphaStart = glowAlpha;
                    glowScaleXStart = glowScaleX;
                    glowAlphaFinish = 0.f;
                    glowScaleXFinish = 0.f;
                    break;
                // The start time and duration are not reset here, so t is already complete and the
                // next update moves RECEDE to IDLE.
                case STATE_PULL_DECAY:
                    state = STATE_RECEDE;
                    break;
                case STATE_RECEDE:
                    state = STATE_IDLE;
                    break;
                case STATE_IDLE:
                    break;
            }
        }
    }
}
