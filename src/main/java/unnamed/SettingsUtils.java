package unnamed;

import android.os.Build;

/**
 * Platform checks.
 */
public class SettingsUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
