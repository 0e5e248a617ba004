package unnamed;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Animations that several screens share.
 */
public class AnimationHelper {

    /**
     * A turn about the view's centre, once a second without end, as a progress icon spins.
     *
     * @param reverse whether it turns against the clock
     */
    public static Animation createRotateAnimation(boolean reverse) {
        RotateAnimation rotation = new RotateAnimation(0, reverse ? -360 : 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        return rotation;
    }
}
