package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.List;

/**
 * The pop-up ads the server sent, kept in a table of "market.db" until shown or expired. Times are
 * in seconds.
 */
public class PopAdDao extends BaseDao {

    private static PopAdDao instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumn("ads_id").setEnabled(true),
            ColumnDefinition.integerColumn("ad_type"),
            ColumnDefinition.integerColumn("type"),
            ColumnDefinition.textColumn("title"),
            ColumnDefinition.textColumn("description"),
            ColumnDefinition.textColumn("image_url"),
            ColumnDefinition.textColumn("icon_url"),
            ColumnDefinition.textColumn("url"),
            ColumnDefinition.integerColumn("begin_time"),
            ColumnDefinition.integerColumn("end_time")
    };

    private PopAdDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized PopAdDao getInstance(Context context) {
        if (instance == null) {
            instance = new PopAdDao(AppDbHelper.getInstance(context));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "pop_ad";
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
        BannerAdInfo ad = new BannerAdInfo();
        ad.setId(cursor.getLong(cursor.getColumnIndex("ads_id")));
        ad.setAdType(cursor.getInt(cursor.getColumnIndex("ad_type")));
        ad.setType(cursor.getInt(cursor.getColumnIndex("type")));
        ad.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        ad.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        ad.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
        ad.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        ad.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        ad.setStartTime(cursor.getLong(cursor.getColumnIndex("begin_time")));
        ad.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
        return ad;
    }

    @Override
    protected ContentValues buildValues(Object object) {
        BannerAdInfo ad = (BannerAdInfo) object;
        ContentValues values = new ContentValues();
        values.put("ads_id", ad.getId());
        values.put("ad_type", ad.getAdType());
        values.put("type", ad.getType());
        values.put("title", ad.getTitle());
        values.put("description", ad.getDescription());
        values.put("image_url", ad.getImageUrl());
        values.put("icon_url", ad.getIconUrl());
        values.put("url", ad.getUrl());
        values.put("begin_time", ad.getStartTime());
        values.put("end_time", ad.getEndTime());
        return values;
    }

    public List<BannerAdInfo> getAll() {
        return queryAll();
    }
}
