/*
 * Maps the same update_settings table name and columns as UpdateSettingDao, but opens them through
 * SettingDbHelper and converts rows to AppRow objects. A synchronized, lazily created single
 * instance is handed out. fromCursor and toValues delegate to parseSetting and the typed toValues
 * so BaseDao can work with the rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

public class UpdateSettingRecordDao extends BaseDao {
    private static UpdateSettingRecordDao instance;



    /**
     * Keep these names in step with parseSetting and toValues; _id is declared but is never
     * written or read here.
     */
    private ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
                    ColumnDefinition.textColumn("package_name"),
                    ColumnDefinition.integerColumnWithDefault("setting_time", false, true, 0),

                    ColumnDefinition.integerColumnWithDefault("silent_duration", false, true, 0),
            };

    @Override
    public Object fromCursor(Cursor cursor) {
        return parseSetting(cursor);
    }

    @Override
    protected ContentValues toValues(Object obj) {
        return toValues((AppRow) obj);
    }

    private UpdateSettingRecordDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Unlike UpdateSettingDao, this instance is bound to SettingDbHelper, so it reads and writes
     * that helper's database. The context is used only on the first call.
     */
    public synchronized static UpdateSettingRecordDao getInstance(Context context) {
        if (instance == null) {
            SettingDbHelper dbHelper = SettingDbHelper.getInstance(context);
            instance = new UpdateSettingRecordDao(dbHelper);
        }
        return instance;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected String getTableName() {
        return "update_settings";
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return columns;
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    /**
     * Missing columns are skipped; setting_time and silent_duration are read as long.
     */
    public AppRow parseSetting(Cursor cursor) {
        AppRow row = new AppRow();

        int columnIndex = -1;
        columnIndex = cursor.getColumnIndex("package_name");
        if (columnIndex != -1) {
            row.setPackageName(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("setting_time");
        if (columnIndex != -1) {
            row.setSettingTime(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("silent_duration");
        if (columnIndex != -1) {
            row.setSilentDuration(cursor.getLong(columnIndex));
        }

        return row;
    }

    /**
     * Only the three data columns are put, so _id is left to the table on insert.
     */
    protected ContentValues toValues(AppRow row) {
        ContentValues cvs = new ContentValues();
        cvs.put("package_name", row.getPackageName());
        cvs.put("setting_time", row.getSettingTime());
        cvs.put("silent_duration", row.getSilentDuration());
        return cvs;
    }

}
