package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.DownloadInfo;

/**
 * The download history, a table of "market.db": the last recorded status of each download task,
 * one row per aid, dropped when the task is removed. Its rows have the columns of the background
 * download table (HideDownloadDao), whose row reader and writer it shares.
 */
public class DownloadHistoryDao extends BaseDao {

    private static DownloadHistoryDao instance;

    private final Context context;

    private DownloadHistoryDao(AbstractDBHelper dbHelper, Context context) {
        super(dbHelper);
        this.context = context;
    }

    public static synchronized DownloadHistoryDao getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new DownloadHistoryDao(AppDbHelper.getInstance(app), app);
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "download_history";
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return HideDownloadDao.getInstance(context).getColumns();
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Object readRow(Cursor cursor) {
        return HideDownloadDao.getInstance(context).fromCursor(cursor);
    }

    @Override
    protected ContentValues buildValues(Object object) {
        return HideDownloadDao.getInstance(context).toContentValues((DownloadInfo) object);
    }
}
