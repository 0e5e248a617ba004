package unnamed;

import android.content.Context;

/**
 * Counts the events around an install into the statistics, each with its type and package (type 2:
 * the screen shown after an app was installed).
 */
public class InstallEventHelper {

    public static void report(Context context, int type, String packageName) {
        StatsReporter.getInstance(context).reportEvent("install_event", packageName, type);
    }
}
