package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.DownloadInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The download table of "market.db": one row per download task, keyed by aid. It has the columns of
 * the background download table (HideDownloadDao, whose row reader and writer it shares) and the
 * few the download manager adds: the bytes the ui shows, the third-party source, the silent flag,
 * the time the download finished and the last access, by which the recent downloads are ordered.
 */
public class DownloadDatabase extends BaseDao {

    private static DownloadDatabase instance;

    private final Context context;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumn("aid").setEnabled(true),
            ColumnDefinition.textColumn("name"),
            ColumnDefinition.textColumn("package_name").setEnabled(true),
            ColumnDefinition.textColumn("icon"),
            ColumnDefinition.textColumn("icon_gif"),
            ColumnDefinition.textColumn("author"),
            ColumnDefinition.integerColumn("download_state"),
            ColumnDefinition.textColumn("version_name"),
            ColumnDefinition.integerColumn("size"),
            ColumnDefinition.integerColumn("create_time"),
            ColumnDefinition.integerColumn("version_code"),
            ColumnDefinition.integerColumnWithDefault("is_history", false, true, 0),
            ColumnDefinition.textColumn("download_url"),
            ColumnDefinition.textColumn("apk_path"),
            ColumnDefinition.integerColumn("current_bytes"),
            ColumnDefinition.integerColumn("range_from"),
            ColumnDefinition.integerColumn("range_to"),
            ColumnDefinition.textColumn("multipart_url"),
            ColumnDefinition.integerColumn("part_size"),
            ColumnDefinition.integerColumn("current_part"),
            ColumnDefinition.textColumn("analysis"),
            ColumnDefinition.integerColumnWithDefault("is_delta_mode", false, true, 0),
            ColumnDefinition.integerColumn("delta_size"),
            ColumnDefinition.textColumn("target_md5"),
            ColumnDefinition.integerColumnWithDefault("file_type", false, true, 1),
            ColumnDefinition.integerColumnWithDefault("is_silent_push", false, true, 0),
            ColumnDefinition.integerColumnWithDefault("tsk_flg", false, true, 0),
            ColumnDefinition.textColumn("app_prop"),
            ColumnDefinition.textColumn("tsk_sign"),
            ColumnDefinition.integerColumnWithDefault("f_cnt", false, true, 0),
            ColumnDefinition.textColumn("ck_md5"),
            ColumnDefinition.integerColumn("app_id"),
            ColumnDefinition.integerColumn("e_t"),
            ColumnDefinition.textColumn("i_ex_info"),
            ColumnDefinition.textColumn("sk_do"),
            ColumnDefinition.textColumn("integrate_url"),
            ColumnDefinition.textColumn("op_path"),
            ColumnDefinition.integerColumn("uicurrbytes"),
            ColumnDefinition.integerColumnWithDefault("third_from_id", false, true, 0),
            ColumnDefinition.integerColumnWithDefault("from_silent", false, true, 0),
            ColumnDefinition.integerColumn("downloaded_time"),
            ColumnDefinition.integerColumn("last_access_time")
    };

    private DownloadDatabase(AbstractDBHelper dbHelper, Context context) {
        super(dbHelper);
        this.context = context;
    }

    public static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new DownloadDatabase(AppDbHelper.getInstance(app), app);
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "download";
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
        DownloadInfo info = HideDownloadDao.getInstance(context).fromCursor(cursor);
        int index = cursor.getColumnIndex("integrate_url");
        if (index != -1) {
            info.setIntegrateUrl(cursor.getString(index));
        }
        index = cursor.getColumnIndex("op_path");
        if (index != -1) {
            info.setOpPath(cursor.getString(index));
        }
        index = cursor.getColumnIndex("from_silent");
        if (index != -1) {
            info.setFromSilent(cursor.getInt(index) == 1);
        }
        return info;
    }

    /** Every column but _id; the last access is now. */
    @Override
    protected ContentValues buildValues(Object object) {
        DownloadInfo info = (DownloadInfo) object;
        ContentValues values = HideDownloadDao.getInstance(context).toContentValues(info);
        values.put("integrate_url", info.getIntegrateUrl());
        values.put("op_path", info.getOpPath());
        values.put("from_silent", info.isFromSilent());
        values.put("last_access_time", System.currentTimeMillis());
        return values;
    }

    // ---- by a column's value ----

    public int countBy(String column, Object value) {
        Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM " + getTableName() + " WHERE " + column + "=?",
                new String[] { String.valueOf(value) });
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** How many rows the task with this aid has (0 or 1). */
    public int countById(long aid) {
        return countBy("aid", aid);
    }

    public int deleteBy(String column, Object value) {
        return getDatabase().delete(getTableName(), column + "=?", new String[] { String.valueOf(value) });
    }

    // ---- the row of a task ----

    /** Writes every value of the task into its row. */
    public int update(DownloadInfo info) {
        return updateTask(info, true);
    }

    /** Writes the task's values into its row; without withState download_state is left as stored. */
    public int updateTask(DownloadInfo info, boolean withState) {
        ContentValues values = toValues(info);
        if (!withState) {
            values.remove("download_state");
        }
        return getDatabase().update(getTableName(), values, "aid=?", new String[] { String.valueOf(info.getAid()) });
    }

    /** Sets the task's state; with withValues its other values are written too. */
    public int updateInfoState(DownloadInfo info, int state, boolean withValues) {
        if (!withValues) {
            return updateColumn("download_state", state, "aid", new Object[] { info.getAid() });
        }
        ContentValues values = toValues(info);
        values.put("download_state", state);
        return getDatabase().update(getTableName(), values, "aid=?", new String[] { String.valueOf(info.getAid()) });
    }

    public int updateInfoState(DownloadInfo info, int state) {
        return updateInfoState(info, state, true);
    }

    // ---- the whole table ----

    /** Fills the list and the two maps (by aid and by package name) with every task. */
    public void loadAll(List<DownloadInfo> list, Map<Long, DownloadInfo> byId, Map<String, DownloadInfo> byPackage) {
        for (Object object : queryAll()) {
            DownloadInfo info = (DownloadInfo) object;
            list.add(info);
            byId.put(info.getAid(), info);
            if (info.getPackageName() != null) {
                byPackage.put(info.getPackageName(), info);
            }
        }
    }

    /** The aids of the tasks downloading (1) or waiting (2). */
    public Set<Long> getActiveIds() {
        Set<Long> ids = new HashSet<Long>();
        Cursor cursor = getDatabase().query(getTableName(), new String[] { "aid" }, "download_state IN (?,?)",
                new String[] { "1", "2" }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
