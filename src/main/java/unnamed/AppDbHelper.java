package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The "market.db" database, at version 30. Its tables belong to the DAOs listed in getDaos; each DAO
 * creates its table and upgrades it.
 */
public class AppDbHelper extends AbstractDBHelper {

    private static AppDbHelper instance;

    private final Context context;

    private AppDbHelper(Context context) {
        super(context, "market.db", 30);
        this.context = context;
    }

    public static synchronized AppDbHelper getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AppDbHelper(app != null ? app : context);
        }
        return instance;
    }

    private List<BaseDao> getDaos() {
        List<BaseDao> daos = new ArrayList<BaseDao>();
        daos.add(DownloadDatabase.getInstance(context));
        daos.add(HideDownloadDao.getInstance(context));
        daos.add(GiftDatabase.getInstance(context));
        daos.add(StatusInfoDatabase.getInstance(context));
        daos.add(PopAdDao.getInstance(context));
        daos.add(SoftTaskDao.getInstance(context));
        daos.add(DownsoftTaskDao.getInstance(context));
        daos.add(UpdateSettingDao.getInstance(context));
        daos.add(SplashLogoDao.getInstance(context));
        daos.add(WellChosenSoftLimitDao.getInstance(context));
        daos.add(HistoryForumDao.getInstance(context));
        daos.add(PostLoadedDao.getInstance(context));
        daos.add(RecommendColumnDao.getInstance(context));
        daos.add(TableAnalysisDao.getInstance());
        daos.add(FavoriteStore.getInstance(context));
        daos.add(DownloadHistoryDao.getInstance(context));
        daos.add(PreDownloadDao.getInstance(context));
        daos.add(DraftStore.getInstance(context));
        daos.add(BannerDao.getInstance(context));
        daos.add(AccountStore.getInstance(context));
        daos.add(ReadRecordRepository.getInstance(context));
        daos.add(CompleteNotifier.getInstance(context));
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
