package unnamed;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Count-up animation bound to a banner holder: the value runs between the given ints and each
 * frame is handed to the update listeners, which write it into the target holder. One animation
 * lives per banner key; a recycled holder is rebound with setTarget instead of restarting.
 */
public class AnimationBase {

    /** Told on every frame. */
    public interface UpdateListener {
        void onAnimationUpdate(AnimationBase animation);
    }

    private final ValueAnimator animator;
    private AppBannerHolder target;
    private final List<UpdateListener> listeners = new ArrayList<UpdateListener>();

    private AnimationBase(ValueAnimator animator) {
        this.animator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (UpdateListener listener : listeners) {
                    listener.onAnimationUpdate(AnimationBase.this);
                }
            }
        });
    }

    public static AnimationBase ofInt(int[] values) {
        return new AnimationBase(ValueAnimator.ofInt(values));
    }

    public void setTarget(AppBannerHolder holder) {
        this.target = holder;
    }

    public AppBannerHolder getTarget() {
        return target;
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void addUpdateListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    /** The current value as text, e.g. "87". */
    public CharSequence getText() {
        return String.valueOf(animator.getAnimatedValue());
    }

    /** How far the animation has run, 0 to 1. */
    public float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
