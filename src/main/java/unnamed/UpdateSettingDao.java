/*
 * Stores per-package update settings (package_name, setting_time, silent_duration) as
 * UpdateSettingRow entries in the update_settings table of the AppDbHelper database. Access goes
 * through a synchronized, lazily created single instance. parseSetting and toValues map rows in
 * both directions, and getPackageNames collects the stored package names.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.HashSet;
import java.util.Set;

public class UpdateSettingDao extends BaseDao {
    private static UpdateSettingDao instance;

    /**
     * _id is declared here but is neither written by toValues nor read by parseSetting.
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
        return toValues((UpdateSettingRow) obj);
    }

    private UpdateSettingDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Synchronized so that concurrent first calls create one instance; later calls ignore their
     * context.
     */
    public synchronized static UpdateSettingDao getInstance(Context context) {
        if (instance == null) {
            AppDbHelper dbHelper = AppDbHelper.getInstance(context);
            instance = new UpdateSettingDao(dbHelper);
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
     * Columns missing from the cursor are skipped, leaving the row's defaults in place.
     */
    public UpdateSettingRow parseSetting(Cursor cursor) {
        UpdateSettingRow row = new UpdateSettingRow();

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
     * Only the three data columns are put; _id is left to the table.
     */
    protected ContentValues toValues(UpdateSettingRow row) {
        ContentValues cvs = new ContentValues();
        cvs.put("package_name", row.getPackageName());
        cvs.put("setting_time", row.getSettingTime());
        cvs.put("silent_duration", row.getSilentDuration());
        return cvs;
    }

    /**
     * Reads every row and returns the package names as a set, so a name stored twice appears once.
     * A null cursor, or any exception while reading, yields an empty set instead of an error.
     */
    public Set<String> getPackageNames() {
        Cursor cursor = queryAllCursor();
        if (cursor != null) {
            try {
                // Sized to the row count, which is an upper bound on the number of distinct names.
                Set<String> names = new HashSet<String>(cursor.getCount());
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(cursor.getColumnIndex("package_name")));
                }
                cursor.close();
                return names;
            } catch (Exception e) {
            } catch (Throwable e) {
            }
        }
        return new HashSet<String>(0);
    }

}
