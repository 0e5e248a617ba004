package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * The praise records CommentManager keeps, one FeatureInfo a row in table read_record of
 * market.db: hid is the record's id (time), hpkg its key (name), htype its type and hsize its count
 * (size).
 */
public class ReadRecordRepository extends BaseDao {

    private static ReadRecordRepository instance;

    private static final ColumnDefinition[] columns = {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumn("hid"),
            ColumnDefinition.textColumn("hpkg"),
            ColumnDefinition.integerColumn("htype"),
            ColumnDefinition.integerColumn("hsize") };

    private ReadRecordRepository(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized ReadRecordRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ReadRecordRepository(AppDbHelper.getInstance(context));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "read_record";
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return columns;
    }

    /** The table came with version 30 of market.db. */
    @Override
    protected int getTableVersion() {
        return 30;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        FeatureInfo info = new FeatureInfo();
        info.setTime(cursor.getLong(cursor.getColumnIndex("hid")));
        info.setName(cursor.getString(cursor.getColumnIndex("hpkg")));
        info.setType(cursor.getInt(cursor.getColumnIndex("htype")));
        info.setSize(cursor.getLong(cursor.getColumnIndex("hsize")));
        return info;
    }

    @Override
    protected ContentValues toValues(Object object) {
        FeatureInfo info = (FeatureInfo) object;
        ContentValues values = new ContentValues();
        values.put("hid", info.getTime());
        values.put("hpkg", info.getName());
        values.put("htype", info.getType());
        values.put("hsize", info.getSize());
        return values;
    }
}
