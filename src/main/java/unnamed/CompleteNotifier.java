package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * The table of per-thread download progress in "market.db": one row for each range thread of a
 * task, keyed by aid and tid, with its range, its bytes and its thread index (1 running, 0 stopped,
 * 3 cancelled, 4 failed, 5 completed). A resumed download reads its rows back to go on where each
 * thread stopped.
 */
public class CompleteNotifier extends BaseDao {

    /* 数据表的列定义 */
    private ColumnDefinition[] columns = new ColumnDefinition[]{
            ColumnDefinition.integerPrimaryKey("_id", true),
            // 任务id
            ColumnDefinition.integerColumn("aid").setEnabled(true),
            // 线程id
            ColumnDefinition.integerColumn("tid"),
            ColumnDefinition.integerColumn("range_from"),
            ColumnDefinition.integerColumn("range_to"),
            ColumnDefinition.integerColumn("current_bytes"),
            ColumnDefinition.integerColumn("thread_size"),
            ColumnDefinition.integerColumn("thread_index")
    };

    private static CompleteNotifier instance;

    private CompleteNotifier(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * The instance is created on first use. Later calls return it regardless of the context
     * passed.
     */
    public static synchronized CompleteNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new CompleteNotifier(AppDbHelper.getInstance(context));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "download_thread";
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return columns;
    }

    @Override
    protected int getTableId() {
        return 30;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public DownloadThreadInfo fromCursor(Cursor cursor) {
        DownloadThreadInfo info = new DownloadThreadInfo();
        info.setAid(cursor.getLong(cursor.getColumnIndex("aid")));
        info.setTid(cursor.getInt(cursor.getColumnIndex("tid")));
        info.setRangeFrom(cursor.getLong(cursor.getColumnIndex("range_from")));
        info.setRangeTo(cursor.getLong(cursor.getColumnIndex("range_to")));
        info.setCurrentBytes(cursor.getLong(cursor.getColumnIndex("current_bytes")));
        info.setThreadSize(cursor.getLong(cursor.getColumnIndex("thread_size")));
        info.setThreadIndex(cursor.getInt(cursor.getColumnIndex("thread_index")));
        return info;
    }

    @Override
    protected ContentValues buildValues(Object object) {
        DownloadThreadInfo info = (DownloadThreadInfo) object;
        ContentValues values = new ContentValues();
        values.put("aid", info.getAid());
        values.put("tid", info.getTid());
        values.put("range_from", info.getRangeFrom());
        values.put("range_to", info.getRangeTo());
        values.put("current_bytes", info.getCurrentBytes());
        values.put("thread_size", info.getThreadSize());
        values.put("thread_index", info.getThreadIndex());
        return values;
    }

    /**
     * Writes the thread's range and bytes into its row; without withState its thread index is left
     * as stored. Returns the row count.
     */
    public int update(DownloadThreadInfo info, boolean withState) {
        ContentValues values = toValues(info);
        if (!withState) {
            values.remove("thread_index");
        }
        synchronized (this) {
            return getDatabase().update(getTableName(), values, "aid=? AND tid=?",
                    new String[]{String.valueOf(info.getAid()), String.valueOf(info.getTid())});
        }
    }

    /** Writes every value of the thread into its row, or inserts the row when there is none. */
    public synchronized void save(DownloadThreadInfo info) {
        if (update(info, true) < 1) {
            insert(info);
        }
    }

    /** Deletes the thread rows of the task; returns how many went. */
    public int deleteByAid(long aid) {
        return getDatabase().delete(getTableName(), "aid=?", new String[]{String.valueOf(aid)});
    }

    /** The task is removed: its thread rows go. */
    public int remove(long aid) {
        return deleteByAid(aid);
    }

    /** The task starts over: its thread rows go, so no range is resumed. */
    public int cancel(long aid) {
        return deleteByAid(aid);
    }

    /** Deletes the thread rows whose column is one of the values (arrays among them are spread). */
    public int deleteThreadsIn(String column, Object[] values) {
        return deleteIn(column, values);
    }
}
