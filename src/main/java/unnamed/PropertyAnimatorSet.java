package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;

/**
 * Runs property animators together or one after another on the platform's AnimatorSet, and tells
 * the task listeners when the whole set starts, ends or is cancelled.
 */
public class PropertyAnimatorSet extends ListenableTask {

    private final AnimatorSet set = new AnimatorSet();

    /** Chains animators that start with the one given to play. */
    public class Builder {
        private final AnimatorSet.Builder builder;

        Builder(AnimatorSet.Builder builder) {
            this.builder = builder;
        }

        public Builder with(PropertyAnimator animator) {
            builder.with(animator.getAnimator());
            return this;
        }

        public Builder before(PropertyAnimator animator) {
            builder.before(animator.getAnimator());
            return this;
        }

        public Builder after(PropertyAnimator animator) {
            builder.after(animator.getAnimator());
            return this;
        }
    }

    public PropertyAnimatorSet() {
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (TaskListener l : snapshot()) {
                    l.onStart(PropertyAnimatorSet.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (TaskListener l : snapshot()) {
                    l.onFinish(PropertyAnimatorSet.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (TaskListener l : snapshot()) {
                    l.onCancel(PropertyAnimatorSet.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private ArrayList<TaskListener> snapshot() {
        ArrayList<TaskListener> list = getListeners();
        return list == null ? new ArrayList<TaskListener>() : new ArrayList<TaskListener>(list);
    }

    public Builder play(PropertyAnimator animator) {
        return new Builder(set.play(animator.getAnimator()));
    }

    public void playSequentially(PropertyAnimator... animators) {
        Animator[] list = new Animator[animators.length];
        for (int i = 0; i < animators.length; i++) {
            list[i] = animators[i].getAnimator();
        }
        set.playSequentially(list);
    }

    public PropertyAnimatorSet setDuration(long duration) {
        set.setDuration(duration);
        return this;
    }

    public void start() {
        set.start();
    }

    public void cancel() {
        set.cancel();
    }

    @Override
    public ListenableTask createSubTask(long parallel) {
        return copyTask();
    }

    @Override
    public boolean isReady() {
        return !set.isRunning();
    }
}
