package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.Collection;
import java.util.List;

/**
 * The known trash files of the cleaning database "1401095385.db" (copied from the assets by
 * TrashCacheManager, then kept up to date from the server): table trash, one row per path; rows
 * with an empty category are plain files.
 */
public class TrashDao extends BaseDao {

    /** Opens the cleaning database as it is; a new file gets the trash table. */
    private static class Helper extends AbstractDBHelper {

        private TrashDao dao;

        Helper(Context context) {
            super(context, "1401095385.db", 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            dao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static TrashDao instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.textColumn("category"),
            ColumnDefinition.textColumn("path")
    };

    private TrashDao(Helper helper) {
        super(helper);
        helper.dao = this;
    }

    public static synchronized TrashDao getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new TrashDao(new Helper(app));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "trash";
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
        TrashInfo info = new TrashInfo();
        info.setTrashFilePath(cursor.getString(cursor.getColumnIndex("path")));
        return info;
    }

    /** A file from the server: its path, with an empty category. */
    @Override
    protected ContentValues buildValues(Object object) {
        ContentValues values = new ContentValues();
        values.put("category", "");
        values.put("path", ((TrashInfo) object).getTrashFilePath());
        return values;
    }

    /** Deletes the rows of the items' paths. */
    public int removeItems(List<TrashInfo> items) {
        int count = 0;
        for (TrashInfo item : items) {
            count += getDatabase().delete(getTableName(), "path=?", new String[] { item.getTrashFilePath() });
        }
        return count;
    }

    /** Deletes the rows whose column holds one of the values. */
    public int removeBy(String column, Collection<?> values) {
        if (values.isEmpty()) {
            return 0;
        }
        return deleteIn(column, values.toArray());
    }
}
