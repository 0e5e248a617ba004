/*
 * Persists AppInfo records in the task_downsofts table through BaseDao, using a single lazily
 * created instance bound to the AppDbHelper database. BaseDao calls fromCursor and the Object form
 * of toValues, which hand off to parseInfo and the typed toValues. Because of that, the column
 * names in columns, parseInfo, toValues and onUpgrade must stay in step.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.AppInfo;

public class DownsoftTaskDao extends BaseDao {

    private static DownsoftTaskDao instance;

    /**
     * These names must match the keys written in toValues and read in parseInfo; _id is declared
     * here but this class neither writes nor reads it.
     */
    private ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
                    ColumnDefinition.integerColumnWithFlags("aid", false, true), ColumnDefinition.textColumn("package_name"),
                    ColumnDefinition.integerColumnWithFlags("package_version", false, true),
                    ColumnDefinition.integerColumnWithFlags("type_limit", false, true),
                    ColumnDefinition.integerColumnWithFlags("limit_num", false, true) };

    @Override
    public Object fromCursor(Cursor cursor) {
        return parseInfo(cursor);
    }

    @Override
    protected ContentValues toValues(Object object) {
        return toValues((AppInfo) object);
    }

    private DownsoftTaskDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * The instance is built on the first call only; later calls return that same instance and
     * ignore their context argument.
     */
    public static DownsoftTaskDao getInstance(Context context) {
        if (instance == null) {
            AppDbHelper dbHelper = AppDbHelper.getInstance(context);
            instance = new DownsoftTaskDao(dbHelper);
        }
        return instance;
    }

    /**
     * Each column is read only when the cursor contains it, because getColumnIndex gives -1
     * otherwise. A narrower projection leaves the matching AppInfo fields at their defaults.
     */
    public AppInfo parseInfo(Cursor cursor) {
        AppInfo download = new AppInfo();
        int columnIndex = -1;
        columnIndex = cursor.getColumnIndex("aid");
        if (columnIndex != -1) {
            download.setAppId((long) cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("package_name");
        if (columnIndex != -1) {
            download.setPackageName(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("package_version");
        if (columnIndex != -1) {
            download.setVersionCode(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("type_limit");
        if (columnIndex != -1) {
            download.setTypeLimit(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("limit_num");
        if (columnIndex != -1) {
            // limit_num is read with getLong, while type_limit and package_version are read as
            // int.
            download.setLimitNum(cursor.getLong(columnIndex));
        }
        return download;
    }

    /**
     * _id is not put here, so inserts made from these values leave it to the table and updates
     * made from them do not touch it.
     */
    protected ContentValues toValues(AppInfo download) {
        ContentValues cvs = new ContentValues();
        cvs.put("aid", download.getAppId());
        cvs.put("package_name", download.getPackageName());
        cvs.put("package_version", download.getVersionCode());
        cvs.put("type_limit", download.getTypeLimit());
        cvs.put("limit_num", download.getLimitNum());
        return cvs;
    }

    @Override
    protected String getTableName() {
        return "task_downsofts";
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return columns;
    }

    @Override
    protected int getVersion() {
        return 13;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both ALTER statements share one try. If the first throws, for example because the column
        // already exists, the second is skipped and the error is only logged.
        if (oldVersion < 25) {
            try {
                db.execSQL("alter table task_downsofts " + "add type_limit integer not null default 0");
                db.execSQL("alter table task_downsofts " + "add limit_num integer not null default 0");
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

}
