package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.util.Property;

import java.util.ArrayList;

/**
 * Animates one property of a target object (a view's "alpha", a drawable's angle...) on the
 * platform's ObjectAnimator, and tells the task listeners when it starts, repeats, ends or is
 * cancelled.
 */
public class PropertyAnimator extends ListenableTask {

    private final ObjectAnimator animator;

    PropertyAnimator(ObjectAnimator animator) {
        this.animator = animator;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (ListenableTask.TaskListener l : snapshot()) {
                    l.onStart(PropertyAnimator.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (ListenableTask.TaskListener l : snapshot()) {
                    l.onFinish(PropertyAnimator.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (ListenableTask.TaskListener l : snapshot()) {
                    l.onCancel(PropertyAnimator.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                for (ListenableTask.TaskListener l : snapshot()) {
                    l.onRepeat(PropertyAnimator.this);
                }
            }
        });
    }

    private ArrayList<TaskListener> snapshot() {
        ArrayList<TaskListener> list = getListeners();
        return list == null ? new ArrayList<TaskListener>() : new ArrayList<TaskListener>(list);
    }

    public static PropertyAnimator ofFloat(Object target, String propertyName, float... values) {
        return new PropertyAnimator(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public static <T> PropertyAnimator ofFloat(T target, Property<T, Float> property, float... values) {
        return new PropertyAnimator(ObjectAnimator.ofFloat(target, property, values));
    }

    Animator getAnimator() {
        return animator;
    }

    public PropertyAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /** 1 restarts each round, 2 runs back and forth. */
    public void setRepeatMode(int mode) {
        animator.setRepeatMode(mode);
    }

    /** -1 repeats for ever. */
    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public ListenableTask createSubTask(long parallel) {
        return copyTask();
    }

    @Override
    public boolean isReady() {
        return !animator.isRunning();
    }
}
