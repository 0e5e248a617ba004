package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The per-package update settings of "goapk_asset.db" (table update_setting), read as
 * UpdateSettingRow so that DownloadDbMigrator can copy them into UpdateSettingDao.
 */
public class OldUpdateSettingDao extends BaseDao {

    private static OldUpdateSettingDao instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.textColumn("package_name"),
            ColumnDefinition.integerColumnWithDefault("setting_time", false, true, 0),
            ColumnDefinition.integerColumnWithDefault("silent_duration", false, true, 0)
    };

    private OldUpdateSettingDao(OldDbHelper dbHelper) {
        super(dbHelper);
        dbHelper.addDao(this);
    }

    public static synchronized OldUpdateSettingDao getInstance(Context context) {
        if (instance == null) {
            instance = new OldUpdateSettingDao(OldDbHelper.getInstance(context, "goapk_asset.db"));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "update_setting";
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
        UpdateSettingRow row = new UpdateSettingRow();
        row.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        row.setSettingTime(cursor.getLong(cursor.getColumnIndex("setting_time")));
        row.setSilentDuration(cursor.getLong(cursor.getColumnIndex("silent_duration")));
        return row;
    }
}
