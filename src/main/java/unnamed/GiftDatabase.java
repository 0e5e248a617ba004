package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.GiftInfo;

import java.util.List;

/**
 * The user's gifts, kept in a table of "market.db" keyed by gift id (gid): the gift's name, code,
 * content, usage, state, type and the time it was obtained.
 */
public class GiftDatabase extends BaseDao {

    private static GiftDatabase instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.textColumn("gid").setEnabled(true),
            ColumnDefinition.textColumn("name"),
            ColumnDefinition.textColumn("code"),
            ColumnDefinition.textColumn("content"),
            ColumnDefinition.textColumn("usage"),
            ColumnDefinition.integerColumn("state"),
            ColumnDefinition.integerColumn("gift_type"),
            ColumnDefinition.integerColumn("time"),
            ColumnDefinition.integerColumn("obtain_time")
    };

    private GiftDatabase(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized GiftDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new GiftDatabase(AppDbHelper.getInstance(context));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "gift";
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
        GiftInfo gift = new GiftInfo();
        String gid = cursor.getString(cursor.getColumnIndex("gid"));
        gift.setId(gid);
        gift.setGiftId(gid);
        gift.setName(cursor.getString(cursor.getColumnIndex("name")));
        gift.setCode(cursor.getString(cursor.getColumnIndex("code")));
        gift.setContent(cursor.getString(cursor.getColumnIndex("content")));
        gift.setUsage(cursor.getString(cursor.getColumnIndex("usage")));
        gift.setState(cursor.getInt(cursor.getColumnIndex("state")));
        gift.setGiftType(cursor.getInt(cursor.getColumnIndex("gift_type")));
        gift.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        gift.setObtainTime(cursor.getLong(cursor.getColumnIndex("obtain_time")));
        return gift;
    }

    /** The gid is the gift id, or the id when a list request filled only that. */
    @Override
    protected ContentValues buildValues(Object object) {
        GiftInfo gift = (GiftInfo) object;
        ContentValues values = new ContentValues();
        values.put("gid", gift.getGiftId() != null ? gift.getGiftId() : gift.getId());
        values.put("name", gift.getName());
        values.put("code", gift.getGiftCode());
        values.put("content", gift.getContent());
        values.put("usage", gift.getUsage());
        values.put("state", gift.getState());
        values.put("gift_type", gift.getGiftType());
        values.put("time", gift.getTime());
        values.put("obtain_time", gift.getObtainTime());
        return values;
    }

    /** The first gift the selection picks, or null. */
    public Object findGift(String selection) {
        return queryFirst(selection);
    }

    public long saveGift(GiftInfo gift) {
        return insert(gift);
    }

    public List<GiftInfo> getAllGifts() {
        return queryAll();
    }

    public List<GiftInfo> queryGifts(String selection, String groupBy, String having, String orderBy) {
        return query(selection, groupBy, having, orderBy);
    }

    /** Stores the added gifts and drops the deleted ones (the list request fills only their id). */
    public void saveGifts(List<GiftInfo> added, List<GiftInfo> deleted) {
        insertAll(added);
        for (GiftInfo gift : deleted) {
            getDatabase().delete(getTableName(), "gid=?", new String[] { gift.getId() });
        }
    }
}
