package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The older market database "anzhi.db": its update settings and download tasks are read once by
 * DownloadDbMigrator, which then deletes the file. Its tables belong to the DAOs listed in getDaos;
 * an older file's version is left alone.
 */
public class SettingDbHelper extends AbstractDBHelper {

    private static SettingDbHelper instance;

    private final Context context;

    private SettingDbHelper(Context context) {
        super(context, "anzhi.db", 1);
        this.context = context;
    }

    public static synchronized SettingDbHelper getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new SettingDbHelper(app != null ? app : context);
        }
        return instance;
    }

    private List<BaseDao> getDaos() {
        List<BaseDao> daos = new ArrayList<BaseDao>();
        daos.add(UpdateSettingRecordDao.getInstance(context));
        daos.add(AnzhiDbDownloadDao.getInstance(context));
        return daos;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (BaseDao dao : getDaos()) {
            dao.createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (BaseDao dao : getDaos()) {
            dao.upgradeTable(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
