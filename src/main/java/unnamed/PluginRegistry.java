package unnamed;

import android.content.Context;

import com.priravan.market.model.PluginInfo;

/**
 * Starts the download of a plugin the server announced, by its package name, through the silent
 * downloads on any network.
 */
public class PluginRegistry {

    private static PluginRegistry instance;

    private final Context context;

    private PluginRegistry(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PluginRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new PluginRegistry(context);
        }
        return instance;
    }

    /** Does nothing for a plugin the server has not announced. */
    public void startDownload(String packageName) {
        PluginInfo plugin = PluginManager2.getInstance(context).getPluginInfo(packageName);
        if (plugin != null) {
            SilentDownloadManager.getInstance(context).downloadSilently(plugin, false);
        }
    }
}
