package unnamed;

import android.content.SharedPreferences;

/**
 * Writes a preferences editor: apply stores in the background, save waits until stored.
 */
public class PrefUtils {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static boolean save(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
