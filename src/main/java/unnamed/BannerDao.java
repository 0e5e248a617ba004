package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * The banners the user closed, a table of "market.db" (deleted_banner): the banner id as text
 * (the item's title) and the time it was closed.
 */
public class BannerDao extends BaseDao {

    private static BannerDao instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.textColumn("banner_id"),
            ColumnDefinition.integerColumn("time")
    };

    private BannerDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized BannerDao getInstance(Context context) {
        if (instance == null) {
            instance = new BannerDao(AppDbHelper.getInstance(context));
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
    protected ContentValues buildValues(Object object) {
        LaunchItemInfo item = (LaunchItemInfo) object;
        ContentValues values = new ContentValues();
        values.put("banner_id", item.getTitle());
        values.put("time", item.getTimestamp());
        return values;
    }
}
