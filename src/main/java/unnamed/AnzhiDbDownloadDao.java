package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.DownloadInfoForAnzhiDB;

/**
 * The download tasks of the older market database "anzhi.db" (table download), read as
 * DownloadInfoForAnzhiDB so that DownloadDbMigrator can copy them into DownloadDatabase. The state
 * is already numeric; the flags are 1 or 0.
 */
public class AnzhiDbDownloadDao extends BaseDao {

    private static AnzhiDbDownloadDao instance;

    private final ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumn("aid"),
            ColumnDefinition.textColumn("actual_url"),
            ColumnDefinition.integerColumn("already_downloaded"),
            ColumnDefinition.textColumn("apk_path"),
            ColumnDefinition.textColumn("app_name"),
            ColumnDefinition.integerColumn("app_size"),
            ColumnDefinition.integerColumn("version_code"),
            ColumnDefinition.textColumn("version_name"),
            ColumnDefinition.textColumn("author"),
            ColumnDefinition.textColumn("download_source"),
            ColumnDefinition.integerColumn("create_time"),
            ColumnDefinition.integerColumn("current_bytes"),
            ColumnDefinition.integerColumn("current_down_part"),
            ColumnDefinition.textColumn("dest_ip"),
            ColumnDefinition.integerColumn("download_state"),
            ColumnDefinition.integerColumn("download_flag"),
            ColumnDefinition.integerColumn("is_history"),
            ColumnDefinition.textColumn("icon_url"),
            ColumnDefinition.integerColumn("installing"),
            ColumnDefinition.textColumn("integrate_url"),
            ColumnDefinition.textColumn("multipart_urls"),
            ColumnDefinition.textColumn("package_name"),
            ColumnDefinition.integerColumn("part_size_limit"),
            ColumnDefinition.integerColumn("push_id"),
            ColumnDefinition.integerColumn("queue"),
            ColumnDefinition.integerColumn("range_from"),
            ColumnDefinition.integerColumn("range_to")
    };

    private AnzhiDbDownloadDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    public static synchronized AnzhiDbDownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new AnzhiDbDownloadDao(SettingDbHelper.getInstance(context));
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
        DownloadInfoForAnzhiDB task = new DownloadInfoForAnzhiDB();
        task.setAid(cursor.getLong(cursor.getColumnIndex("aid")));
        task.setActualUrl(cursor.getString(cursor.getColumnIndex("actual_url")));
        task.setAlreadyDownloaded(cursor.getLong(cursor.getColumnIndex("already_downloaded")));
        task.setApkPath(cursor.getString(cursor.getColumnIndex("apk_path")));
        task.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
        task.setAppSize(cursor.getLong(cursor.getColumnIndex("app_size")));
        task.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
        task.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
        task.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        task.setDownloadSource(cursor.getString(cursor.getColumnIndex("download_source")));
        task.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        task.setCurrentBytes(cursor.getInt(cursor.getColumnIndex("current_bytes")));
        task.setCurrentDownPart(cursor.getInt(cursor.getColumnIndex("current_down_part")));
        task.setDestIp(cursor.getString(cursor.getColumnIndex("dest_ip")));
        task.setDownloadState(cursor.getInt(cursor.getColumnIndex("download_state")));
        task.setDownloadFlag(cursor.getInt(cursor.getColumnIndex("download_flag")));
        task.setHistory(cursor.getInt(cursor.getColumnIndex("is_history")) == 1);
        task.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        task.setInstalling(cursor.getInt(cursor.getColumnIndex("installing")) == 1);
        task.setIntegrateUrl(cursor.getString(cursor.getColumnIndex("integrate_url")));
        task.setMutipartUrlsString(cursor.getString(cursor.getColumnIndex("multipart_urls")));
        task.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        task.setPartSizeLimit(cursor.getInt(cursor.getColumnIndex("part_size_limit")));
        task.setPushId(cursor.getLong(cursor.getColumnIndex("push_id")));
        task.setQueue(cursor.getInt(cursor.getColumnIndex("queue")) == 1);
        task.setRangeFrom(cursor.getInt(cursor.getColumnIndex("range_from")));
        task.setRangeTo(cursor.getInt(cursor.getColumnIndex("range_to")));
        return task;
    }
}
