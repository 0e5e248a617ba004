/** Stand-in for the plugin update SDK: its start-up; there is nothing to start here. */
package unnamed;

import android.content.Context;

public class SdkInitializer {

    public static void init(Context context, boolean debug) {
    }
}
