/*
 * Keeps one process-wide MemoryCache, created lazily under a lock. The instance keeps the first
 * Context it was given along with a string-keyed map; later getInstance calls ignore their Context
 * argument.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {

    private Map<String, Object> cache;
    private Context context;
    private static MemoryCache instance;

    private MemoryCache(Context context) {
        cache = new HashMap<String, Object>();
        this.context = context;
        init();
    }

    public static synchronized MemoryCache getInstance(Context context) {
        if (instance == null) {
            instance = new MemoryCache(context);
        }
        return instance;
    }

    private void init() {
    }

    public void putInt(String key, int value) {
    }
    public void clear() {
    }
}
