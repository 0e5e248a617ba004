package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.FavoritesInfo;

import java.util.List;

/**
 * The user's favourite apps, a table of "market.db": one row per package, in the order they were
 * added. Emptied when the user logs out or changes the password.
 */
public class FavoriteStore extends BaseDao {

    private static FavoriteStore instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumn("app_id"),
            ColumnDefinition.textColumnWithFlags("package_name", true, true),
            ColumnDefinition.textColumn("app_name"),
            ColumnDefinition.textColumn("version_name"),
            ColumnDefinition.integerColumn("version_code"),
            ColumnDefinition.integerColumn("size"),
            ColumnDefinition.textColumn("icon_url")
    };

    private FavoriteStore(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized FavoriteStore getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteStore(AppDbHelper.getInstance(context));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "favorites";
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
        FavoritesInfo info = new FavoritesInfo();
        info.setId(cursor.getLong(cursor.getColumnIndex("app_id")));
        info.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        info.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
        info.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
        info.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
        info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        info.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        return info;
    }

    @Override
    protected ContentValues buildValues(Object object) {
        FavoritesInfo info = (FavoritesInfo) object;
        ContentValues values = new ContentValues();
        values.put("app_id", info.getId());
        values.put("package_name", info.getPackageName());
        values.put("app_name", info.getAppName());
        values.put("version_name", info.getVersionName());
        values.put("version_code", info.getVersionCode());
        values.put("size", info.getSize());
        values.put("icon_url", info.getIconUrl());
        return values;
    }

    /** Every favourite, oldest first. */
    public List<FavoritesInfo> getAll() {
        return query(null, null, null, "_id");
    }

    /** Keeps the favourite; an earlier row of the same package is replaced. */
    public long add(FavoritesInfo info) {
        return getDatabase().insertWithOnConflict(getTableName(), null, toValues(info),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Drops the favourite of the package. */
    public int remove(String packageName) {
        return getDatabase().delete(getTableName(), "package_name=?", new String[] { packageName });
    }
}
