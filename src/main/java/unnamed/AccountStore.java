package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * The accounts that logged in on this device, a table of "market.db": one row per login name,
 * with the session it last had. A row stays after its user logs out, so a non-empty table means
 * someone logged in here before.
 */
public class AccountStore extends BaseDao {

    /** Whose account a row is: the user's own, or one shared by another app. */
    public enum AccountType {
        ACCOUNT_TYPE_OWN(1),
        ACCOUNT_TYPE_SHARED(2);

        private final int value;

        AccountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static AccountStore instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.textColumnWithFlags("login_name", true, true),
            ColumnDefinition.textColumn("account"),
            ColumnDefinition.textColumn("extra"),
            ColumnDefinition.integerColumn("login_time"),
            ColumnDefinition.textColumn("pid"),
            ColumnDefinition.textColumn("sid"),
            ColumnDefinition.textColumn("tag"),
            ColumnDefinition.integerColumn("category"),
            ColumnDefinition.integerColumn("rank")
    };

    private AccountStore(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(AppDbHelper.getInstance(context));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "accounts";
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
        AppDetailInfo info = new AppDetailInfo();
        info.setPackageName(cursor.getString(cursor.getColumnIndex("login_name")));
        info.setIconUrl(cursor.getString(cursor.getColumnIndex("account")));
        info.setDownloadUrl(cursor.getString(cursor.getColumnIndex("extra")));
        info.setSize(cursor.getLong(cursor.getColumnIndex("login_time")));
        info.setTitle(cursor.getString(cursor.getColumnIndex("pid")));
        info.setScreenshotUrl(cursor.getString(cursor.getColumnIndex("sid")));
        info.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        info.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
        info.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
        return info;
    }

    @Override
    protected ContentValues buildValues(Object object) {
        AppDetailInfo info = (AppDetailInfo) object;
        ContentValues values = new ContentValues();
        values.put("login_name", info.getPackageName());
        values.put("account", info.getIconUrl());
        values.put("extra", info.getDownloadUrl());
        values.put("login_time", info.getSize());
        values.put("pid", info.getTitle());
        values.put("sid", info.getScreenshotUrl());
        values.put("tag", info.getTag());
        values.put("category", info.getCategory());
        values.put("rank", info.getRank());
        return values;
    }

    /** Keeps the account; an earlier row of the same login name is replaced. */
    public long saveAccount(AppDetailInfo info) {
        return getDatabase().insertWithOnConflict(getTableName(), null, toValues(info),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** True once any account logged in here: its row stays after the user logs out. */
    public boolean hasLoggedOut() {
        Cursor cursor = getDatabase().query(getTableName(), new String[] { "_id" }, null, null, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Drops every stored account, as when the server no longer knows the session. */
    public void clearAccount() {
        deleteAll();
    }
}
