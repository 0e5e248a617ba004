/*
 * Animates an x and a y position over time for a caller that polls it each frame, in the manner of
 * OverScroller's startScroll. startScroll gives both axes the same start time and duration. Each
 * computeScrollOffset call then reads the animation clock, maps elapsed/duration through the
 * interpolator, or through EaseOutCurve when none was given, and moves both axes by that fraction.
 * Once time runs out it snaps both axes to their targets. When mMode is FLING_MODE, each
 * ScrollAxis instead advances on its own through spline, fling and bounce phases via computeOffset
 * and update.
 */
package unnamed;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/*
  仅仅支持startScroll功能。（具体可参见OverScroller#startScroll)
 */
public class DualAxisScroller{
    /**
     * Values for mMode, which computeScrollOffset switches on.
     */
    private static final int SCROLL_MODE = 0;
    private static final int FLING_MODE = 1;

    private final boolean flywheel;

    /**
     * One ScrollAxis per axis. Each starts out finished, so isFinished is true until startScroll
     * is called.
     */
    private final ScrollAxis horizontalAxis;
    private final ScrollAxis verticalAxis;
    public DualAxisScroller(Context context) {
        this(context, null);
    }

    public DualAxisScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    /**
     * interpolator may be null, in which case computeScrollOffset falls back to
     * EaseOutCurve.easeOutCurve.
     */
    public DualAxisScroller(Context context, Interpolator interpolator, boolean flywheel) {
        mInterpolator = interpolator;
        this.flywheel = flywheel;
        horizontalAxis = new ScrollAxis(context);
        verticalAxis = new ScrollAxis(context);
    }

    private Interpolator mInterpolator;

    private int mMode;//0:startScroll,1: fling

    /**
     * True only when both axes are finished. abortAnimation, or a scroll whose time has run out,
     * finishes both at once.
     */
    public final boolean isFinished() {
        return horizontalAxis.finished && verticalAxis.finished;
    }

    /**
     * Holds the value set by the last computeScrollOffset call, or the end value after finishing,
     * so callers call computeScrollOffset before reading it each frame.
     */
    public final int getCurrY() {
        return verticalAxis.current;
    }

    /**
     * Returns false only when nothing is animating. The call that ends a scroll still returns
     * true, with the positions snapped to their targets, so a loop that reads getCurrY after each
     * true return sees the final value. Example: duration 300 and 150 ms elapsed give q = 0.5
     * before easing.
     */
    public boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }

        switch (mMode) {
            case SCROLL_MODE:
                final long time = AnimationUtils.currentAnimationTimeMillis();
                // Any scroller can be used for time, since they were started
                // together in scroll mode. We use X here.
                final long elapsedTime = time - horizontalAxis.startTime;

                final int duration = horizontalAxis.duration;
                // Once elapsed time reaches the duration, abortAnimation sets both axes to their
                // finish values, so the last frame lands exactly on the target.
                if (elapsedTime < duration) {
                    float q = (float) elapsedTime / duration;
                    if (mInterpolator == null)
                        q = EaseOutCurve.easeOutCurve(q);
                    else
                        q = mInterpolator.getInterpolation(q);
                    // Both axes use the same eased q. For startScroll(0, 0, 100, 200, d) with an
                    // eased q of 0.5, x becomes 50 and y becomes 100.
                    horizontalAxis.updatePosition(q);
                    verticalAxis.updatePosition(q);
                } else {
                    abortAnimation();
                }
                break;

            case FLING_MODE:
                // Each axis runs until computeOffset reports that its phase time is over. update
                // then starts the next phase, and finish is called when update reports that no
                // phase follows.
                if (!horizontalAxis.finished) {
                    if (!horizontalAxis.computeOffset()) {
                        if (!horizontalAxis.update()) {
                            horizontalAxis.finish();
                        }
                    }
                }

                if (!verticalAxis.finished) {
                    if (!verticalAxis.computeOffset()) {
                        if (!verticalAxis.update()) {
                            verticalAxis.finish();
                        }
                    }
                }
                break;
        }

        return true;
    }

    /**
     * dx and dy are offsets, so each target is its start plus its offset. Duration is in
     * milliseconds, measured on the AnimationUtils clock.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mMode = SCROLL_MODE;

        horizontalAxis.startScroll(startX, dx, duration);

        verticalAxis.startScroll(startY, dy, duration);
    }

    public void abortAnimation() {
        horizontalAxis.finish();
        verticalAxis.finish();
    }

    /**
     * Position state for one axis. In scroll mode only start, finish, startTime, duration and
     * current are used; the other fields serve the spline, fling and bounce phases.
     */
    static class ScrollAxis {
        private int start;
        private int finish;
        private int velocity;
        private int duration;
        private long startTime;
        private int distance;
        private int current;
        private float friction;
        private float acceleration;
        private float currVelocity;

        private int mode;
        private int splineDistance;
        private int splineDuration;

        private boolean finished;
        private float physicalCoeff;

        private static final int SPLINE_MODE = 0;
        private static final int BOUNCE_MODE = 1;
        private static final int FLING_MODE = 2;

        private static float sDecelerationRatio;

        private static final float[] sSplinePosition;

        private static final float[] sSplineVelocity;

        @SuppressWarnings("WeakerAccess")
        ScrollAxis(Context context) {
            friction = ViewConfiguration.getScrollFriction();
            mode = SPLINE_MODE;
            finished = true;
            physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f /* pixels per inch*/
                    * 386.0878f /* gravity const (386 in.s-2) */ * 0.84f;
        }

        /**
         * Linear step between start and finish by an already eased fraction. For example, start
         * 10, finish 110 and q 0.25 give 10 + round(25) = 35.
         */
        void updatePosition(float q) {
            current = start + Math.round(q * (finish - start));
        }

        static {
            sDecelerationRatio = (float) (Math.log(0.78) / Math.log(0.9));
            float x_min = 0.0f;
            float y_min = 0.0f;


            // The tables hold 101 entries, so the index + 1 read in computeOffset stays in range
            // for any index up to 99. Entry 100 is pinned to 1 below.
            sSplinePosition = new float[101];
            sSplineVelocity = new float[101];

            for (int i = 0; i < 100; i++) {
                final float alpha = i / 100.0f;

                // 二分查找样条位置曲线上对应alpha的点
                float x_max = 1.0f;
                float x, tx, coef;
                // Bisection on x in [0, 1] until the cubic at x is within 1e-5 of alpha. The
                // position entry is then the second cubic evaluated at that same x. x_min and
                // y_min are not reset between samples, so each search starts from the previous
                // root.
                while (true) {
                    x = x_min + (x_max - x_min) / 2.0f;
                    coef = 3.0f * x * (1.0f - x);
                    tx = coef * ((1.0f - x) * 0.175f + x * 0.35000002f) + x * x * x;
                    if (Math.abs(tx - alpha) < 1e-05) break;
                    if (tx > alpha) x_max = x;
                    else x_min = x;
                }
                sSplinePosition[i] = coef * ((1.0f - x) * 0.5f + x) + x * x * x;

                // 二分查找样条速度曲线上对应alpha的点
                float y_max = 1.0f;
                float y, dy;
                // Same search as above with the roles of the two cubics swapped, which fills the
                // velocity table.
                while (true) {
                    y = y_min + (y_max - y_min) / 2.0f;
                    coef = 3.0f * y * (1.0f - y);
                    dy = coef * ((1.0f - y) * 0.5f + y) + y * y * y;
                    if (Math.abs(dy - alpha) < 1e-05) break;
                    if (dy > alpha) y_max = y;
                    else y_min = y;
                }
                sSplineVelocity[i] = coef * ((1.0f - y) * 0.175f + y * 0.35000002f) + y * y * y;
            }

            // Both curves end exactly at 1, so the last sample reaches the full distance.
            sSplineVelocity[100] = 1.0f;
            sSplinePosition[100] = 1.0f;
        }

        private static final int NB_SAMPLES = 100;

        private static final float GRAVITY = 2000.0f;

        @SuppressWarnings("SameParameterValue")
        private static float computeDeceleration(int velocity) {
            return velocity > 0 ? -GRAVITY : GRAVITY;
        }

        /**
         * Sets up the linear phase used by DualAxisScroller's scroll mode. It leaves mode
         * unchanged and records the clock time that computeScrollOffset measures from.
         */
        void startScroll(int startValue, int dValue, int duration) {
            finished = false;
            start = startValue;
            finish = startValue + dValue;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            this.duration = duration;
            // Unused
            acceleration = 0.0f;
            velocity = 0;
        }

        /**
         * Snaps current to the target, so aborting jumps to the end value instead of stopping
         * midway.
         */
        void finish() {
            current = finish;
            finished = true;
        }

        @SuppressWarnings("SameParameterValue")
        private void startBounce(int start, int end, int initVel) {
            finished = false;
            mode = BOUNCE_MODE;
            this.start = start;
            finish = end;
            int velocity = start - end;
            acceleration = computeDeceleration(velocity);
            this.velocity = -velocity;
            distance = Math.abs(velocity);
            duration = (int) (1000.0 * Math.sqrt(-2.0 * velocity / acceleration));
        }

        private void startFling() {
            // d is the stopping distance v²/(2|a|). If it exceeds distance, acceleration is raised
            // so the motion stops exactly at distance. Example: v 1000 and a -2000 give d 250.
            // With distance 100, a becomes -5000, d becomes 100 and duration is 200 ms; without
            // the clamp, duration is 500 ms.
            float d = velocity * velocity / (Math.abs(acceleration) * 2.0f);
            final float sign = Math.signum(velocity);
            if (d > distance) {
                acceleration = -sign * velocity * velocity / (distance * 2.0f);
                d = distance;
            }
            distance = (int) d;

            mode = FLING_MODE;
            finish = start + (int) (velocity > 0 ? d : -d);
            duration = -(int) (1000.0f * velocity / acceleration);
        }

        /**
         * Returns true when a further phase was started, and false when this axis has none. The
         * spline phase is followed by a fling only when duration is less than splineDuration. A
         * fling is followed by a bounce from finish back to start. A bounce has no follow-up.
         * startTime advances by the old duration so that the new phase begins where the old one
         * ended in time, and computeOffset then applies the new phase at the current time.
         */
        boolean update() {
            switch (mode) {
                case SPLINE_MODE:
                    if (duration < splineDuration) {
                        start = finish;
                        velocity = (int) (currVelocity);
                        acceleration = computeDeceleration(velocity);
                        startTime += duration;
                        startFling();
                        break;
                    }
                    return false;
                case BOUNCE_MODE:
                    return false;
                case FLING_MODE:
                    startTime += duration;
                    startBounce(finish, start, 0);
                    break;
                default:
                    break;
            }
            computeOffset();
            return true;
        }
        /**
         * Returns false, leaving current unchanged, once elapsed time passes duration. Otherwise
         * it sets current to start plus the rounded distance for the current mode.
         */
        boolean computeOffset() {
            final long time = AnimationUtils.currentAnimationTimeMillis();
            final long elapsedTime = time - startTime;
            if (elapsedTime > duration) {
                return false;
            }


            double distance = 0.0;
            float x, tangent, position;

            switch (mode) {
                case SPLINE_MODE:
                    // Linear interpolation between table samples. Example: 250 ms into a 1000 ms
                    // spline gives x = 0.25 and index 25, so position is sSplinePosition[25].
                    // currVelocity is in units per second because times are in milliseconds, hence
                    // the factor of 1000.
                    x = (float) elapsedTime / splineDuration;
                    int index = (int) (NB_SAMPLES * x);
                    if (index < NB_SAMPLES) {
                        final float t_inf = (float) index / NB_SAMPLES;
                        final float t_sup = (float) (index + 1) / NB_SAMPLES;
                        float d_inf = sSplinePosition[index];
                        float d_sup = sSplinePosition[index + 1];
                        tangent = (d_sup - d_inf) / (t_sup - t_inf);
                        position = d_inf + (x - t_inf) * tangent;
                    } else {
                        tangent = 0.0f;
                        position = 1.0f;
                    }
                    distance = position * splineDistance;
                    currVelocity = tangent * splineDistance / splineDuration * 1000.0f;
                    break;
                case FLING_MODE:
                    // Constant-acceleration motion in seconds. Example: v 1000, a -2000 and t 0.25
                    // give distance 250 - 62.5 = 187.5 and currVelocity 500.
                    final float t = elapsedTime / 1000.0f;
                    currVelocity = velocity + acceleration * t;
                    distance = velocity * t + acceleration * t * t / 2.0f;
                    break;
                case BOUNCE_MODE:
                    // Smoothstep 3f² - 2f³ carries distance from 0 to sign × distance, with zero
                    // speed at both ends. At f = 0.5 the axis is halfway.
                    final float fraction = (float) elapsedTime / duration;
                    final float fraction_square = fraction * fraction;
                    final float sign = Math.signum(velocity);
                    distance = sign * this.distance * (3.0f * fraction_square - 2.0f * fraction * fraction_square);
                    currVelocity = sign * this.distance * 6.0f * (-fraction + fraction_square);
                    break;
                default:
                    break;
            }

            current = start + (int) Math.round(distance);
            return true;
        }
    }
}
