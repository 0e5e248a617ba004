package unnamed;

import android.content.Context;
import java.util.Locale;

/**
 * Process-wide switches of the cleaning and statistics code, read once per process.
 */
public class AppConfig {

    /** Debug logging of the cleaning code. */
    public static final boolean DEBUG = false;

    /** Debug output in general. */
    public static boolean debugEnabled = false;

    /** Whether the test server is used. */
    public static boolean testServer = false;

    private static AppConfig instance;

    private final Context context;

    private boolean statsEnabled = true;

    private boolean perAppCacheCleanEnabled = true;

    private AppConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    /** True once the instance holds a context. */
    public boolean isInitialized() {
        return context != null;
    }

    public boolean isStatsEnabled() {
        return statsEnabled;
    }

    public boolean isPerAppCacheCleanEnabled() {
        return perAppCacheCleanEnabled;
    }

    /** True when the configured language is Chinese. */
    public boolean isChineseLocale() {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /** Whether the cache scanning is on. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled = true;
}
