/*
 * A TextView that counts its text from startValue to targetValue with a ValueAnimator and rewrites
 * the text on every frame. startAnimation picks an integer animator once setTargetValue has been
 * called, and otherwise a float animator that prints two decimals. animationState guards against
 * overlapping runs: it becomes 1 on start and goes back to 0 on the final frame, just before the
 * optional end listener fires.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.TextView;

import java.text.DecimalFormat;

public class AnimatedCounterView extends TextView {
    static final int[] DIGIT_LIMITS = new int[]{0x09, 0x63, 0x3e7, 0x270f,
            0x1869f, 0xf423f, 0x98967f, 0x5f5e0ff, 0x3b9ac9ff, 0x7fffffff};
    /**
     * 1 while a count is running and 0 otherwise; isAnimating reads this value and startAnimation
     * checks it.
     */
    private int animationState = 0;
    private float startValue;
    private float targetValue;
    /**
     * In milliseconds; setTargetValue may shorten it, and the shorter value stays for later runs.
     */
    private long duration = 1500;
    // 1: animate whole numbers, otherwise decimals
    private int valueMode = 2;
    private DecimalFormat decimalFormat;
    private OnEndListener endListener = null;

    public AnimatedCounterView(Context context) {
        super(context);
    }

    public boolean isAnimating() {
        return this.animationState == 1;
    }

    private void animateFloatValue() {
        // The pattern always prints two decimals and at least one integer digit, so 3.5 shows as
        // "3.50" and 0.25 as "0.25".
        decimalFormat = new DecimalFormat("##0.00");
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, targetValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AnimatedCounterView.this.setText(decimalFormat.format(Float.parseFloat(animation.getAnimatedValue().toString())));
                // The last frame reports a fraction of 1, so this is where the running flag is
                // cleared and another startAnimation call can take effect.
                if (animation.getAnimatedFraction() >= 1) {
                    animationState = 0;
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                }
            }
        });
        animator.start();
    }

    private void animateIntValue() {
        // The int casts truncate both float ends toward zero, so 7.9 counts as 7.
        ValueAnimator anim = ValueAnimator.ofInt(new int[]{(int) startValue, (int) targetValue});
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AnimatedCounterView.this.setText(animation.getAnimatedValue().toString());
                if (animation.getAnimatedFraction() >= 1) {
                    animationState = 0;
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                }
            }
        });
        anim.start();
    }

    public void startAnimation() {
        // A call made while a count is running is ignored, not queued.
        if (!isAnimating()) {
            animationState = 1;
            if (valueMode == 1) {
                animateIntValue();
            } else {
                animateFloatValue();
            }
        }
    }

    public AnimatedCounterView setTargetValue(long targetValue) {
        this.targetValue = targetValue;
        valueMode = 1;
        // Small targets count at 30 ms per step, so a target of 20 takes 600 ms; targets of 50 or
        // more keep the current duration, 1500 ms unless an earlier call shortened it.
        if (targetValue < 50) {
            duration = 30L * targetValue;
        }
        return this;
    }

    public void setOnEnd(OnEndListener endListener) {
        this.endListener = endListener;
    }

    public interface OnEndListener {
        void onEnd();
    }
}
