package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.priravan.market.app.MarketApplication;

/**
 * Counts the activation codes the user has obtained, kept in preferences.
 */
public class CodeManager {

    private static final String PREFS = "code_manager";
    private static final String COUNT = "obtained_count";

    private static CodeManager instance;

    private final SharedPreferences prefs;

    private CodeManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized CodeManager getInstance() {
        if (instance == null) {
            instance = new CodeManager(MarketApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Adds obtained codes to the count.
     */
    public synchronized void addCount(int count) {
        prefs.edit().putInt(COUNT, prefs.getInt(COUNT, 0) + count).apply();
    }
}
