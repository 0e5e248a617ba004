/*
 * Draws a stretchy overscroll edge and glow using drawables whose ids are read by reflection from
 * the platform's internal drawable resource class. onScrollChanged stores the view size,
 * onScrollOffset accumulates pull and sets the current look, and onScrollStopped starts a fade to
 * zero. Each drawOverlay call first runs updateAnimation, which blends start values toward end
 * values and moves the state machine along. The caller should keep redrawing while drawOverlay
 * returns true. Instances come only from createIfSupported, which returns null when the effect
 * cannot be built.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * Draws the overscroll edge and glow with the system's internal drawables
 * on devices from API 9 up to (not including) API 21.
 */
public class EdgeGlowEffect2 implements ScrollableChild {

    /**
     * One of the STATE_ constants. canScrollUp and the return value of drawOverlay are both
     * derived from it.
     */
    private int state = STATE_IDLE;

    /**
     * Values flow from DRAG to SETTLE_WITH_RELEASE to SETTLE to IDLE through onScrollOffset,
     * onScrollStopped, updateAnimation and drawOverlay.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_DRAG_SETTLE = 2;
    private static final int STATE_SETTLE = 3;
    private static final int STATE_SETTLE_WITH_RELEASE = 4;

    /**
     * Throws Resources.NotFoundException when either reflective lookup yields 0. createIfSupported
     * catches that exception.
     */
    private EdgeGlowEffect2(Context context) {
        Resources res = context.getResources();
        int edgeEffectId = findSystemDrawableId("overscroll_edge");
        int glowEffectId = findSystemDrawableId("overscroll_glow");
        if (edgeEffectId == 0 || glowEffectId == 0) {
            throw new Resources.NotFoundException();
        }

        edgeDrawable = res.getDrawable(edgeEffectId);
        glowDrawable = res.getDrawable(glowEffectId);

        edgeHeight = edgeDrawable.getIntrinsicHeight();
        glowHeight = glowDrawable.getIntrinsicHeight();
        glowWidth = glowDrawable.getIntrinsicWidth();

        // For example, a 100 px high, 200 px wide glow gives 4*100*100/200*0.6 = 120, capped at
        // 400, and adding 0.5 before the cast rounds the result to 120.
        maxGlowHeight = (int) (Math.min(4.0f * glowHeight * glowHeight / glowWidth * 0.6f,
                4 * glowHeight) + 0.5f);

        // 300 dp converted to pixels and rounded, so a density of 2.0 gives 600. Narrower views
        // get wider-than-view bounds in drawOverlay.
        overscrollThreshold =
                (int) (300 * res.getDisplayMetrics().density + 0.5f);

        interpolator = new DecelerateInterpolator();
    }

    /**
     * Returns null below API 9, from API 21 up, or when the internal drawables are missing, so
     * callers must handle null.
     */
    public static EdgeGlowEffect2 createIfSupported(Context context) {
        EdgeGlowEffect2 effect = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                effect = new EdgeGlowEffect2(context);
            } catch (Resources.NotFoundException e) {
                Logger.warn("Viewpager EdgeEffect resource not found");
                Logger.logException(e);
            }
        }
        return effect;
    }

    /**
     * Reads a public static int field by name, so get(null) needs no instance. Any lookup or
     * access failure leaves the result at 0.
     */
    private int findSystemDrawableId(String name) {
        int id = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$drawable");
            Field field = clazz.getField(name);
            id = (Integer) field.get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalArgumentException |
                IllegalAccessException ignored) {
        }
        return id;
    }

    private int height, width;

    private final Rect bounds = new Rect();

    /**
     * pullDistance is the sum of offsets during a drag. onScrollStopped resets it to 0.
     */
    private float glowScale, pullDistance;

    private final Drawable edgeDrawable;
    private final Drawable glowDrawable;

    private final int edgeHeight;
    private final int glowHeight;
    private final int glowWidth;
    private final int maxGlowHeight;
    private final int overscrollThreshold;

    private final Interpolator interpolator;

    /**
     * These are the values drawn this frame, recomputed by updateAnimation before every draw.
     */
    private float edgeAlpha;
    private float edgeScale;
    private float glowAlpha;

    /**
     * These are the endpoints of the current animation. updateAnimation moves from each start
     * value toward its end value over duration milliseconds.
     */
    private float endEdgeAlpha;
    private float endEdgeScale;
    private float endGlowAlpha;
    private float endGlowScale;
    private float startEdgeAlpha;
    private float startEdgeScale;
    private float startGlowAlpha;
    private float startGlowScale;

    private long startTime;
    /**
     * It is a float so the elapsed time divided by duration gives a fractional progress.
     */
    private float duration;

    @Override
    public void onScrollChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean canScrollUp() {
        return state == STATE_IDLE;
    }

    @Override
    public void onScrollOffset(float yOffset) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        // While a release fade is still inside its duration, new offsets are ignored. Otherwise
        // the effect enters or stays in DRAG.
        if (state != STATE_SETTLE_WITH_RELEASE || now - startTime >= duration) {
            if (state != STATE_DRAG) {
                // Entering a drag from any other state restarts the glow scale at 1.
                glowScale = 1.0F;
            }
            state = STATE_DRAG;
            startTime = now;
            // Each offset pushes the DRAG deadline 167 ms ahead. Once 167 ms pass without an
            // offset, updateAnimation turns DRAG into a release fade.
            duration = 167;

            pullDistance += yOffset;
            // Edge alpha is clamped between 0.6 and 1. Edge scale reaches 1 at a pull of 1/7. For
            // example, a pull of 0.3 gives alpha 0.6 and scale 1.
            edgeAlpha = startEdgeAlpha = Math.max(0.6F, Math.min(Math.abs
                    (pullDistance), 1));
            edgeScale = startEdgeScale = Math.max(0.5F, Math.min(Math.abs
                    (pullDistance) * 7.0F, 1));
            // Glow alpha grows by 1.1 times the offset size, capped at 1. For example, 0.5 plus
            // 0.2*1.1 gives 0.72.
            glowAlpha = startGlowAlpha = Math.min(1, glowAlpha + Math.abs(yOffset) * 1.1F);
            float adjust = Math.abs(yOffset);
            // A positive offset against a negative accumulated pull shrinks the glow instead of
            // growing it.
            if (yOffset > 0 && pullDistance < 0) {
                adjust = -adjust;
            }
            if (pullDistance == 0) {
                glowScale = 0.0F;
            }
            // The result is clamped between 0 and 4. For example, a scale of 1 with an adjust of
            // 0.1 gives 1.7.
            glowScale = startGlowScale = Math.min(4, Math.max(0, glowScale + adjust * 7.0F));

            // End values equal start values, so updateAnimation holds them steady during the drag.
            endEdgeAlpha = edgeAlpha;
            endEdgeScale = edgeScale;
            endGlowAlpha = glowAlpha;
            endGlowScale = glowScale;
        }
    }

    @Override
    public void onScrollStopped() {
        // The pull is always cleared. Only DRAG or a release fade then restarts as a one-second
        // fade from the current values to zero.
        pullDistance = 0;
        if (state != STATE_DRAG && state != STATE_SETTLE_WITH_RELEASE) {
            return;
        }
        state = STATE_SETTLE;
        startEdgeAlpha = edgeAlpha;
        startEdgeScale = edgeScale;
        startGlowAlpha = glowAlpha;
        startGlowScale = glowScale;

        endEdgeAlpha = 0.F;
        endEdgeScale = 0.f;
        endGlowAlpha = 0.f;
        endGlowScale = 0.f;

        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = 1000;
    }


    @Override
    public boolean drawOverlay(Canvas canvas) {
        boolean drawAnimation = false;

        // updateAnimation may change state before anything is drawn.
        updateAnimation();

        // The clamped 0..1 alpha maps to 0..255, so 0.5 becomes 127 after truncation.
        float alpha = Math.max(0, Math.min(glowAlpha, 1)) * 0xff;
        glowDrawable.setAlpha((int) alpha);
        // The glow height is glowHeight² * scale / glowWidth * 0.6, capped at four times the
        // intrinsic height. With 100 px high, 200 px wide and scale 2, the result is 60.
        final int glowHeight = (int) Math.min(
                this.glowHeight * glowScale * this.glowHeight / glowWidth * 0.6f,
                4 * this.glowHeight);

        // When the view is narrower than the threshold, centerX is negative. For example, a width
        // of 400 and a threshold of 600 give bounds from -100 to 500.
        if (width < overscrollThreshold) {
            int centerX = (width - overscrollThreshold) / 2;
            glowDrawable.setBounds(centerX, 0, width - centerX, glowHeight);
        } else {
            glowDrawable.setBounds(0, 0, width, glowHeight);
        }
        glowDrawable.draw(canvas);

        alpha = Math.max(0, Math.min(edgeAlpha, 1)) * 0xff;
        edgeDrawable.setAlpha((int) alpha);
        final int edgeHeight = (int) (this.edgeHeight * edgeScale);

        if (width < overscrollThreshold) {
            int centerX = (width - overscrollThreshold) / 2;
            edgeDrawable.setBounds(centerX, 0, width - centerX, edgeHeight);
        } else {
            edgeDrawable.setBounds(0, 0, width, edgeHeight);
        }
        edgeDrawable.draw(canvas);

        // A settle also ends as soon as both drawn heights truncate to 0 px, before its second is
        // up.
        if ((state == STATE_SETTLE) && (glowHeight == 0) && (edgeHeight == 0)) {
            state = STATE_IDLE;
        }
        // drawAnimation starts false, so the result is simply whether the state is not IDLE.
        drawAnimation = drawAnimation || state != STATE_IDLE;

        return drawAnimation;
    }

    private void updateAnimation() {
        // Progress is the elapsed fraction capped at 1. With the decelerate interpolator's default
        // factor, 500 of 1000 ms gives 1-(1-0.5)² = 0.75.
        float tx, t = Math.min((AnimationUtils.currentAnimationTimeMillis() - startTime) /
                duration, 1);
        tx = interpolator.getInterpolation(t);

        edgeAlpha = startEdgeAlpha + (endEdgeAlpha - startEdgeAlpha) * tx;
        edgeScale = startEdgeScale + (endEdgeScale - startEdgeScale) * tx;

        glowAlpha = startGlowAlpha + (endGlowAlpha - startGlowAlpha) * tx;
        glowScale = startGlowScale + (endGlowScale - startGlowScale) * tx;

        // Transitions happen only when an animation has finished.
        if (t >= 0.999F) {

            switch (state) {
                case STATE_SETTLE:
                    state = STATE_IDLE;
                    break;
                // Moves to SETTLE without restarting the clock, so t is still at least 0.999 on
                // the next call and the state reaches IDLE.
                case STATE_SETTLE_WITH_RELEASE: {
                    float factor = endGlowScale != 0 ? 1.0F / (endGlowScale * endGlowScale) : Float.MAX_VALUE;
                    edgeScale = factor * (tx * (endEdgeScale - startEdgeScale)) + startEdgeScale;
                    state = STATE_SETTLE;
                    break;
                }

                // Starts a fresh one-second fade to zero from the current values.
                case STATE_DRAG_SETTLE:
                    state = STATE_SETTLE;

                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = 1000;

                    startEdgeAlpha = edgeAlpha;
                    startEdgeScale = edgeScale;
                    startGlowAlpha = glowAlpha;
                    startGlowScale = glowScale;

                    endEdgeAlpha = 0.f;
                    endEdgeScale = 0.f;
                    endGlowAlpha = 0.f;
                    endGlowScale = 0.f;
                    break;
                // This is the drag deadline passing. A one-second fade to zero begins, and until
                // it ends onScrollOffset ignores new offsets.
                case STATE_DRAG:
                    state = STATE_SETTLE_WITH_RELEASE;

                    startTime = AnimationUtils.currentAnimationTimeMillis();
                    duration = 1000;

                    startEdgeAlpha = edgeAlpha;
                    startEdgeScale = edgeScale;
                    startGlowAlpha = glowAlpha;
                    startGlowScale = glowScale;

                    endEdgeAlpha = 0.f;
                    endEdgeScale = 0.f;
                    endGlowAlpha = 0.f;
                    endGlowScale = 0.f;
                    break;
                default:
                    break;
            }
        }
    }
}
