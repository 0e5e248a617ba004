package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A database file of an older version ("goapk_download.db", "goapk_asset.db", "anzhi_new.db"),
 * opened as it is so that DownloadDbMigrator can copy its rows; the migrator deletes the file
 * afterwards. Its version is left alone; a new file gets the tables of the DAOs built on it.
 */
public class OldDbHelper extends AbstractDBHelper {

    private static final Map<String, OldDbHelper> instances = new HashMap<String, OldDbHelper>();

    private final List<BaseDao> daos = new ArrayList<BaseDao>();

    private OldDbHelper(Context context, String name) {
        super(context, name, 1);
    }

    public static synchronized OldDbHelper getInstance(Context context, String name) {
        OldDbHelper helper = instances.get(name);
        if (helper == null) {
            Context app = context.getApplicationContext();
            helper = new OldDbHelper(app != null ? app : context, name);
            instances.put(name, helper);
        }
        return helper;
    }

    /** Called by each DAO built on this file. */
    synchronized void addDao(BaseDao dao) {
        daos.add(dao);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        for (BaseDao dao : daos) {
            dao.createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
