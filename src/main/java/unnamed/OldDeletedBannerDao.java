package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The banners the user closed, as "anzhi_new.db" kept them (table deleted_banner): the banner id
 * and the time it was closed, read as LaunchItemInfo (size, timestamp) for DownloadDbMigrator.
 */
public class OldDeletedBannerDao extends BaseDao {

    private static OldDeletedBannerDao instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumn("banner_id"),
            ColumnDefinition.integerColumn("time")
    };

    private OldDeletedBannerDao(OldDbHelper dbHelper) {
        super(dbHelper);
        dbHelper.addDao(this);
    }

    public static synchronized OldDeletedBannerDao getInstance(Context context) {
        if (instance == null) {
            instance = new OldDeletedBannerDao(OldDbHelper.getInstance(context, "anzhi_new.db"));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "deleted_banner";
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
        LaunchItemInfo item = new LaunchItemInfo();
        item.setSize(cursor.getLong(cursor.getColumnIndex("banner_id")));
        item.setTimestamp(cursor.getLong(cursor.getColumnIndex("time")));
        return item;
    }
}
