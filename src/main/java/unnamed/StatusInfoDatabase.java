package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * The status records DataCache keeps: a status code, its time and the app it belongs to. A table
 * of "market.db".
 */
public class StatusInfoDatabase extends BaseDao {

    private static StatusInfoDatabase instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumn("code").setEnabled(true),
            ColumnDefinition.integerColumn("time"),
            ColumnDefinition.integerColumn("app_id")
    };

    private StatusInfoDatabase(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized StatusInfoDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StatusInfoDatabase(AppDbHelper.getInstance(context));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "status_info";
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
        StatusRecord record = new StatusRecord();
        record.setCode(cursor.getInt(cursor.getColumnIndex("code")));
        record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        record.setAppId(cursor.getLong(cursor.getColumnIndex("app_id")));
        return record;
    }

    @Override
    protected ContentValues buildValues(Object object) {
        StatusRecord record = (StatusRecord) object;
        ContentValues values = new ContentValues();
        values.put("code", record.getCode());
        values.put("time", record.getTime());
        values.put("app_id", record.getAppId());
        return values;
    }
}
