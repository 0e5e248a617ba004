package com.priravan.market.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text view that counts up to a new number: when the new text holds a number larger than the one
 * shown, the digits rise to it over a short animation, the words around it staying as given.
 */
public class CustomRiseNumTextView extends TextView {
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private ValueAnimator animator;
    private long shownNumber = -1;

    public CustomRiseNumTextView(Context context) {
        super(context);
    }

    public CustomRiseNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        Matcher m = text == null ? null : NUMBER.matcher(text);
        if (m == null || !m.find() || m.group().length() > 18) {
            super.setText(text);
            return;
        }
        final String prefix = text.substring(0, m.start());
        final String suffix = text.substring(m.end());
        final long target = Long.parseLong(m.group());
        final long from = shownNumber >= 0 && shownNumber < target ? shownNumber : target;
        shownNumber = target;
        if (from == target) {
            super.setText(text);
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                long value = fraction >= 1f ? target : from + (long) ((target - from) * (double) fraction);
                CustomRiseNumTextView.super.setText(prefix + value + suffix);
            }
        });
        animator.start();
    }
}
