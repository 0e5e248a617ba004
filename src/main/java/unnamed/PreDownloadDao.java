package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The pre-downloads whose install page shows later, a table of "market.db" keyed by the id the
 * server gave (_id). The trigger packages are kept as one text, tab-separated.
 */
public class PreDownloadDao extends BaseDao {

    private static PreDownloadDao instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", false),
            ColumnDefinition.integerColumn("type"),
            ColumnDefinition.textColumn("packages"),
            ColumnDefinition.integerColumn("delay"),
            ColumnDefinition.integerColumn("start_time"),
            ColumnDefinition.integerColumn("max_read_times"),
            ColumnDefinition.integerColumn("end_time"),
            ColumnDefinition.integerColumn("min_version"),
            ColumnDefinition.textColumn("apk_path"),
            ColumnDefinition.textColumn("package_name"),
            ColumnDefinition.integerColumn("version_code"),
            ColumnDefinition.integerColumn("last_shown_time"),
            ColumnDefinition.integerColumn("read_times"),
            ColumnDefinition.integerColumn("interval"),
            ColumnDefinition.integerColumn("opt_flag")
    };

    private PreDownloadDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized PreDownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new PreDownloadDao(AppDbHelper.getInstance(context));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "pre_download";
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
        PreDownloadInfo info = new PreDownloadInfo();
        info.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        info.setType(cursor.getInt(cursor.getColumnIndex("type")));
        String packages = cursor.getString(cursor.getColumnIndex("packages"));
        if (packages != null) {
            info.setPackages(new HashSet<String>(Arrays.asList(TextUtils.split(packages, "\t"))));
        }
        info.setDelay(cursor.getLong(cursor.getColumnIndex("delay")));
        info.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
        info.setMaxReadTimes(cursor.getInt(cursor.getColumnIndex("max_read_times")));
        info.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
        info.setMinVersion(cursor.getInt(cursor.getColumnIndex("min_version")));
        info.setApkPath(cursor.getString(cursor.getColumnIndex("apk_path")));
        info.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        info.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
        info.setLastShownTime(cursor.getLong(cursor.getColumnIndex("last_shown_time")));
        info.setReadTimes(cursor.getInt(cursor.getColumnIndex("read_times")));
        info.setInterval(cursor.getLong(cursor.getColumnIndex("interval")));
        info.setOptFlag(cursor.getInt(cursor.getColumnIndex("opt_flag")));
        return info;
    }

    @Override
    protected ContentValues buildValues(Object object) {
        PreDownloadInfo info = (PreDownloadInfo) object;
        ContentValues values = new ContentValues();
        values.put("_id", info.getId());
        values.put("type", info.getType());
        values.put("packages", info.getPackages() == null ? null : TextUtils.join("\t", info.getPackages()));
        values.put("delay", info.getDelay());
        values.put("start_time", info.getStartTime());
        values.put("max_read_times", info.getMaxReadTimes());
        values.put("end_time", info.getEndTime());
        values.put("min_version", info.getMinVersion());
        values.put("apk_path", info.getApkPath());
        values.put("package_name", info.getPackageName());
        values.put("version_code", info.getVersionCode());
        values.put("last_shown_time", info.getLastShownTime());
        values.put("read_times", info.getReadTimes());
        values.put("interval", info.getInterval());
        values.put("opt_flag", info.getOptFlag());
        return values;
    }

    /** Writes the pre-download: a new id is added, a known one is overwritten. */
    public long save(PreDownloadInfo info) {
        return getDatabase().insertWithOnConflict(getTableName(), null, toValues(info),
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
