package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The download tasks of "goapk_download.db" (table download_task), read as OldDownloadRow so that
 * DownloadDbMigrator can copy them into DownloadDatabase.
 */
public class OldDownloadTaskDao extends BaseDao {

    private static OldDownloadTaskDao instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumn("soft_id"),
            ColumnDefinition.textColumn("app_name"),
            ColumnDefinition.textColumn("package_name"),
            ColumnDefinition.integerColumn("size"),
            ColumnDefinition.integerColumn("version_code"),
            ColumnDefinition.textColumn("version_name"),
            ColumnDefinition.textColumn("author"),
            ColumnDefinition.textColumn("icon_url"),
            ColumnDefinition.textColumn("download_url"),
            ColumnDefinition.textColumn("state"),
            ColumnDefinition.integerColumn("create_time"),
            ColumnDefinition.integerColumn("history"),
            ColumnDefinition.textColumn("queue")
    };

    private OldDownloadTaskDao(OldDbHelper dbHelper) {
        super(dbHelper);
        dbHelper.addDao(this);
    }

    public static synchronized OldDownloadTaskDao getInstance(Context context) {
        if (instance == null) {
            instance = new OldDownloadTaskDao(OldDbHelper.getInstance(context, "goapk_download.db"));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "download_task";
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return columns;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Object readRow(Cursor cursor) {
        OldDownloadRow row = new OldDownloadRow();
        row.setSoftId(cursor.getLong(cursor.getColumnIndex("soft_id")));
        row.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
        row.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        row.setSize(cursor.getInt(cursor.getColumnIndex("size")));
        row.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
        row.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
        row.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        row.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        row.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
        row.setState(cursor.getString(cursor.getColumnIndex("state")));
        row.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        row.setHistory(cursor.getInt(cursor.getColumnIndex("history")));
        row.setQueue(cursor.getString(cursor.getColumnIndex("queue")));
        return row;
    }
}
