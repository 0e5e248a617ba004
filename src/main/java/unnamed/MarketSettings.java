package unnamed;

import android.content.Context;

/**
 * The preference store as the terms and prize screens know it.
 */
public class MarketSettings extends AppPreferenceStore {

    private static MarketSettings instance;

    private MarketSettings(Context context) {
        super(context);
    }

    public static synchronized MarketSettings getInstance(Context context) {
        if (instance == null) {
            instance = new MarketSettings(context);
        }
        return instance;
    }

    public String getTermsUrl() {
        return prefs.getString("terms_url", null);
    }

    /** The batch (state 5) setting of SettingsManager. */
    public boolean isAutoInstallEnabled() {
        return SettingsManager.getInstance(context).isBatchEnabled();
    }
}
