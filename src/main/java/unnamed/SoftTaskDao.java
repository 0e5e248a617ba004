/*
 * Stores software task records (app id, package, version, type, and download, install and
 * first-open times) in the soft_task table. SoftTask objects are converted to and from rows
 * through the BaseDao hooks readRow and buildValues. A lazily created singleton shares
 * AppDbHelper, and onUpgrade runs no per-version change for this table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * 软件任务dao.
 */
public class SoftTaskDao extends BaseDao {

    /* 数据表的列定义 */
    private ColumnDefinition[] columns = new ColumnDefinition[]{
            ColumnDefinition.integerPrimaryKey("_id", true),
            // 应用id
            ColumnDefinition.integerColumn("aid"),
            // 包名
            ColumnDefinition.textColumn("pkg_name"),
            // 版本号
            ColumnDefinition.integerColumn("version"),
            // 软件类型
            ColumnDefinition.integerColumn("soft_type"),
            // 下载时间
            ColumnDefinition.textColumn("download_time"),
            // 安装时间
            ColumnDefinition.textColumn("install_time"),
            ColumnDefinition.textColumn("first_open_time")
    };

    private static SoftTaskDao instance;

    private SoftTaskDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Double-checked creation: the outer check skips locking once the DAO exists, and the inner
     * check stops two threads that both saw null from each building one. The lock is the interned
     * string literal, which is the same object for every caller.
     */
    public static SoftTaskDao getInstance(Context context) {
        if (instance == null) {
            synchronized ("soft_task") {
                if (instance == null) {
                    AppDbHelper dbHelper = AppDbHelper.getInstance(context);
                    instance = new SoftTaskDao(dbHelper);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "soft_task";
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return columns;
    }

    @Override
    protected int getTableId() {
        return 17;
    }

    /**
     * Empty, so a database version bump changes nothing in this table.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Looks up each column by name and skips it when absent, so a query over only some columns
     * leaves the other fields at SoftTask's defaults. All three time columns are read as long
     * values.
     */
    public SoftTask fromCursor(Cursor cursor) {
        SoftTask task = new SoftTask();

        int index = cursor.getColumnIndex("aid");
        if (index != -1) {
            long aid = cursor.getLong(index);
            task.setAid(aid);
        }

        index = cursor.getColumnIndex("pkg_name");
        if (index != -1) {
            String pkgName = cursor.getString(index);
            task.setPkgName(pkgName);
        }

        index = cursor.getColumnIndex("soft_type");
        if (index != -1) {
            int type = cursor.getInt(index);
            task.setSoftType(type);
        }

        index = cursor.getColumnIndex("download_time");
        if (index != -1) {
            long downTime = cursor.getLong(index);
            task.setDownloadTime(downTime);
        }

        index = cursor.getColumnIndex("install_time");
        if (index != -1) {
            long insTime = cursor.getLong(index);
            task.setInstallTime(insTime);
        }

        index = cursor.getColumnIndex("first_open_time");
        if (index != -1) {
            long openTime = cursor.getLong(index);
            task.setFirstOpenTime(openTime);
        }

        index = cursor.getColumnIndex("version");
        if (index != -1) {
            int version = cursor.getInt(index);
            task.setVersion(version);
        }

        return task;
    }

    @Override
    public Object readRow(Cursor cursor) {
        return fromCursor(cursor);
    }

    /**
     * Puts every mapped column except _id, so on insert the database assigns the key.
     */
    protected ContentValues toContentValues(SoftTask task) {
        ContentValues values = new ContentValues();

        values.put("aid", task.getAid());
        values.put("pkg_name", task.getPkgName());
        values.put("soft_type", task.getSoftType());
        values.put("download_time", task.getDownloadTime());
        values.put("install_time", task.getInstallTime());
        values.put("first_open_time", task.getFirstOpenTime());
        values.put("version", task.getVersion());

        return values;
    }

    @Override
    protected ContentValues buildValues(Object o) {
        return toContentValues((SoftTask)o);
    }


}
