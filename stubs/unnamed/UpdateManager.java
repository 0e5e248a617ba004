/** Stand-in for the plugin update SDK: its update check; the update server is unreachable, so no update is found. */
package unnamed;

import android.content.Context;

public class UpdateManager {
    private static UpdateManager instance;

    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(String packageName, boolean silent, boolean auto) {
    }
}
