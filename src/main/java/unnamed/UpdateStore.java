package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the user's account keeps about its updates, in the private "update_store" preferences file;
 * emptied when the user logs out.
 */
public class UpdateStore {

    private static UpdateStore instance;

    private final SharedPreferences prefs;

    private UpdateStore(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences("update_store", Context.MODE_PRIVATE);
    }

    public static synchronized UpdateStore getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateStore(context);
        }
        return instance;
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
