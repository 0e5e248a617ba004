package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The "market_analysis.db" database, at version 3 (an older version's "analysis.db" is deleted by
 * DownloadDbMigrator). Its tables belong to the DAOs listed in getDaos; each DAO
 * creates its table and upgrades it.
 */
public class AnalysisDbHelper extends AbstractDBHelper {

    private static AnalysisDbHelper instance;

    private final Context context;

    private AnalysisDbHelper(Context context) {
        super(context, "market_analysis.db", 3);
        this.context = context;
    }

    public static synchronized AnalysisDbHelper getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AnalysisDbHelper(app != null ? app : context);
        }
        return instance;
    }

    private List<BaseDao> getDaos() {
        List<BaseDao> daos = new ArrayList<BaseDao>();
        daos.add(PkgEventDao.getInstance(context));
        daos.add(TimeEventDao.getInstance(context));
        daos.add(ContentTypeDao.getInstance(context));
        daos.add(AppLaunchDao.getInstance(context));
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
}
