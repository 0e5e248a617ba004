package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.zhiyoo.DraftInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum drafts kept on the phone, a table of "market.db": one row per draft (draft_id), newest
 * first. Listeners hear the new count when drafts are deleted.
 */
public class DraftStore extends BaseDao {

    /** Hears the number of drafts left after a change; type 0 stands for drafts of every type. */
    public interface Listener {
        void onDraftCountChanged(int newDraftCount, int type);
    }

    private static DraftStore instance;

    private final List<Listener> listeners = new ArrayList<Listener>();

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumn("draft_id").setEnabled(true),
            ColumnDefinition.integerColumn("type"),
            ColumnDefinition.textColumn("title"),
            ColumnDefinition.textColumn("content"),
            ColumnDefinition.textColumn("forum_id"),
            ColumnDefinition.integerColumn("status"),
            ColumnDefinition.textColumn("time")
    };

    private DraftStore(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized DraftStore getInstance(Context context) {
        if (instance == null) {
            instance = new DraftStore(AppDbHelper.getInstance(context));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "draft";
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
        DraftInfo draft = new DraftInfo();
        draft.setDraftId(cursor.getInt(cursor.getColumnIndex("draft_id")));
        draft.setType(cursor.getInt(cursor.getColumnIndex("type")));
        draft.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        draft.setContent(cursor.getString(cursor.getColumnIndex("content")));
        draft.setForumId(cursor.getString(cursor.getColumnIndex("forum_id")));
        draft.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        draft.setTime(cursor.getString(cursor.getColumnIndex("time")));
        return draft;
    }

    @Override
    protected ContentValues buildValues(Object object) {
        DraftInfo draft = (DraftInfo) object;
        ContentValues values = new ContentValues();
        values.put("draft_id", draft.getDraftId());
        values.put("type", draft.getType());
        values.put("title", draft.getTitle());
        values.put("content", draft.getContent());
        values.put("forum_id", draft.getForumId());
        values.put("status", draft.getStatus());
        values.put("time", draft.getTime());
        return values;
    }

    /** Every draft, newest first. */
    public List<DraftInfo> getDraftList() {
        return query(null, null, null, "_id DESC");
    }

    public boolean hasDraft() {
        return queryFirst(null) != null;
    }

    /** Deletes the drafts whose column holds one of the values; the listeners hear the count left. */
    public int deleteByColumn(String column, Object[] values) {
        int deleted = deleteIn(column, values);
        int count = queryAll().size();
        List<Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : copy) {
            listener.onDraftCountChanged(count, 0);
        }
        return deleted;
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
