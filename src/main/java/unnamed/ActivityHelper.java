package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up that screens share.
 */
public class ActivityHelper {

    /**
     * Lets the screen's content reach under a translucent status bar.
     */
    public static void applyImmersive(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
