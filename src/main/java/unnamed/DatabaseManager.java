package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares the cleaning databases among the scanners: one open database per DbFactory class, closed
 * when the last user releases it.
 */
public class DatabaseManager {

    private static final Map<Class<? extends DbFactory>, SQLiteDatabase> databases =
            new HashMap<Class<? extends DbFactory>, SQLiteDatabase>();

    private static final Map<Class<? extends DbFactory>, Integer> users =
            new HashMap<Class<? extends DbFactory>, Integer>();

    /**
     * The factory's database, opened on first use; null when the caller has stopped or the
     * database can't be opened. Each database handed out is to be released once.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context, Class<? extends DbFactory> factoryClass,
            boolean stopped) {
        if (stopped) {
            return null;
        }
        SQLiteDatabase db = databases.get(factoryClass);
        if (db == null || !db.isOpen()) {
            try {
                db = factoryClass.newInstance().openDatabase(context);
            } catch (Exception e) {
                Logger.logException(e);
                return null;
            }
            databases.put(factoryClass, db);
            users.put(factoryClass, 0);
        }
        users.put(factoryClass, users.get(factoryClass) + 1);
        return db;
    }

    /** One user less; the last one closes the database. */
    public static synchronized void release(Context context, Class<? extends DbFactory> factoryClass) {
        Integer count = users.get(factoryClass);
        if (count == null || count <= 0) {
            return;
        }
        if (count == 1) {
            users.remove(factoryClass);
            SQLiteDatabase db = databases.remove(factoryClass);
            if (db != null) {
                db.close();
            }
        } else {
            users.put(factoryClass, count - 1);
        }
    }
}
