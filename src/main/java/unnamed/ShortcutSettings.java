package unnamed;

import android.content.Context;

/**
 * Which launcher shortcuts the app has placed, by name; kept in PrefsCache.
 */
public class ShortcutSettings {

    private static ShortcutSettings instance;

    private final PrefsCache cache;

    private ShortcutSettings(Context context) {
        cache = PrefsCache.getInstance(context);
    }

    public static synchronized ShortcutSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ShortcutSettings(context);
        }
        return instance;
    }

    public boolean isShortcutCreated(String name) {
        return cache.getBoolean(name);
    }

    public void setShortcutCreated(String name, boolean created) {
        cache.setBoolean(name, created);
    }
}
