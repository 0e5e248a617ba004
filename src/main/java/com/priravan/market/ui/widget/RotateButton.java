/*
 * An arrow image that flips by half a turn. The animated path of rotateArrow runs a 300 ms
 * rotation around the view centre that holds its end angle, with the angle range picked by
 * upArrow. The plain path drops that held angle and swaps between two arrow drawables. setRotate
 * is the animated form.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.azyx.play.R;

public class RotateButton extends ImageView {

    private boolean upArrow;
    private Interpolator interpolator;

    public RotateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RotateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        upArrow = false;
        interpolator = new AccelerateDecelerateInterpolator();
    }

    public void setIsUpArrow(boolean isUpArrow) {
        this.upArrow = isUpArrow;
    }

    public void setRotate(boolean rotate) {
        rotateArrow(rotate, true);
    }

    public void rotateArrow(boolean rotate, boolean isAnime) {
        if (isAnime){
            RotateAnimation anim;
            // Up arrow: rotating goes from 180 to 360 and undoing from 360 to 180. Down arrow:
            // rotating goes from 0 to 180 and undoing back to 0. Either way each animation starts
            // at the angle the previous one held.
            if (upArrow) {
                anim = new RotateAnimation(rotate ? 180f : 360, rotate ? 360 : 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                anim = new RotateAnimation(rotate ? 0 : 180f, rotate ? 180f : 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            anim.setDuration(300);
            // The drawable itself never changes on this path, so the end angle must be kept after
            // the animation finishes.
            anim.setFillAfter(true);
            anim.setInterpolator(interpolator);
            startAnimation(anim);
        }else{
            // The non-animated path clears the angle an earlier animation holds, swaps the drawable
            // and sets upArrow, which picks the angle range of the next animated call.
            clearAnimation();
            if (rotate){
                setImageResource(R.drawable.arrow_up);
                upArrow = false;
            }else{
                setImageResource(R.drawable.arrow_down);
                upArrow = true;
            }
        }
    }
}
