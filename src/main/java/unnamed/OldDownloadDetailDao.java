package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The file parts of the download tasks of "goapk_download.db" (table download_detail, by
 * soft_id), read as DownloadDetailRow for DownloadDbMigrator.
 */
public class OldDownloadDetailDao extends BaseDao {

    private static OldDownloadDetailDao instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumn("soft_id"),
            ColumnDefinition.textColumn("apk_path"),
            ColumnDefinition.textColumn("integrate_url"),
            ColumnDefinition.integerColumn("range_from"),
            ColumnDefinition.integerColumn("range_to"),
            ColumnDefinition.integerColumn("current_bytes")
    };

    private OldDownloadDetailDao(OldDbHelper dbHelper) {
        super(dbHelper);
        dbHelper.addDao(this);
    }

    public static synchronized OldDownloadDetailDao getInstance(Context context) {
        if (instance == null) {
            instance = new OldDownloadDetailDao(OldDbHelper.getInstance(context, "goapk_download.db"));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "download_detail";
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
        DownloadDetailRow row = new DownloadDetailRow();
        row.setApkPath(cursor.getString(cursor.getColumnIndex("apk_path")));
        row.setIntegrateUrl(cursor.getString(cursor.getColumnIndex("integrate_url")));
        row.setRangeFrom(cursor.getInt(cursor.getColumnIndex("range_from")));
        row.setRangeTo(cursor.getInt(cursor.getColumnIndex("range_to")));
        row.setCurrentBytes(cursor.getInt(cursor.getColumnIndex("current_bytes")));
        return row;
    }
}
