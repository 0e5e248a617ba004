/*
 * Stores WellChosenSoftLimitRow records in the well_choosen_soft_limit_task table of the
 * AppDbHelper database. The instance is created lazily with double-checked locking. BaseDao
 * reaches parseLimit and the typed toValues through fromCursor and the Object form of toValues, so
 * the column names in columns, toValues and parseLimit must match.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

public class WellChosenSoftLimitDao extends BaseDao {

    /**
     * volatile so that a thread seeing a non-null instance in the unlocked check also sees it
     * fully constructed.
     */
    private static volatile WellChosenSoftLimitDao instance;

    /**
     * _id is declared but is neither written nor read here. The time columns are declared as text,
     * while parseLimit reads them with getLong.
     */
    private ColumnDefinition[] columns = new ColumnDefinition[] {

    ColumnDefinition.integerPrimaryKey("_id", true),

    ColumnDefinition.integerColumn("aid"),

    ColumnDefinition.textColumn("pkg_name"),

    ColumnDefinition.integerColumn("version"),

    ColumnDefinition.integerColumn("soft_type"),// 类型

    ColumnDefinition.textColumn("download_time"),// 下载时间

    ColumnDefinition.textColumn("install_time"),// 安装时间

    ColumnDefinition.textColumn("first_open_time"),// 首次开启时间

    ColumnDefinition.textColumn("parent_pkg_name"),// 父包名

    ColumnDefinition.integerColumn("type_limit"),// 限制类型

    ColumnDefinition.integerColumnWithDefault("num_limit", false, true, 0),// 限制数量

    ColumnDefinition.textColumn("app_name"),//应用名

    };

    @Override
    public Object fromCursor(Cursor cursor) {
        return parseLimit(cursor);
    }

    @Override
    protected ContentValues toValues(Object object) {
        return toValues((WellChosenSoftLimitRow) object);
    }

    private WellChosenSoftLimitDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Checks once without locking for the common case, then again inside the lock, so two threads
     * racing on the first call build only one instance.
     */
    public static WellChosenSoftLimitDao getInstance(Context context) {

        if (instance == null) {
            // Locks on a string literal, which Java interns, so any other code synchronizing on
            // the same literal shares this monitor.
            synchronized ("well_choosen_soft_limit_task") {
                if (instance == null) {
                    AppDbHelper dbHelper = AppDbHelper.getInstance(context);
                    instance = new WellChosenSoftLimitDao(dbHelper);
                }
            }
        }
        return instance;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    protected String getTableName() {
        return "well_choosen_soft_limit_task";
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return columns;
    }

    @Override
    protected int getVersion() {
        return 25;
    }

    /**
     * All eleven data columns are put, so an update made from these values overwrites each of
     * them.
     */
    protected ContentValues toValues(WellChosenSoftLimitRow row) {
        ContentValues cvs = new ContentValues();
        cvs.put("aid", row.getAid());// 应用id
        cvs.put("pkg_name", row.getPkgName());// 包名
        cvs.put("soft_type", row.getSoftType());// 类型
        cvs.put("download_time", row.getDownloadTime());// 下载时间
        cvs.put("install_time", row.getInstallTime());// 安装时间
        cvs.put("first_open_time", row.getFirstOpenTime());// 首次开启时间
        cvs.put("version", row.getVersion());// 版本号
        cvs.put("parent_pkg_name", row.getParentPkgName());// 父包名
        cvs.put("type_limit", row.getTypeLimit());// 限制类型
        cvs.put("num_limit", row.getNumLimit());// 限制数量
        cvs.put("app_name", row.getAppName());// 应用名

        return cvs;
    }

    /**
     * Each column is read only if present, so a projection with fewer columns leaves the row's
     * defaults in place. aid, num_limit and the three times come back as long; version, soft_type
     * and type_limit come back as int.
     */
    public WellChosenSoftLimitRow parseLimit(Cursor cursor) {
        WellChosenSoftLimitRow task = new WellChosenSoftLimitRow();
        int columnIndex = -1;
        columnIndex = cursor.getColumnIndex("aid");
        if (columnIndex != -1) {
            task.setAid(cursor.getLong(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("pkg_name");
        if (columnIndex != -1) {
            task.setPkgName(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("soft_type");
        if (columnIndex != -1) {
            task.setSoftType(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("download_time");
        if (columnIndex != -1) {
            task.setDownloadTime(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("install_time");
        if (columnIndex != -1) {
            task.setInstallTime(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("first_open_time");
        if (columnIndex != -1) {
            task.setFirstOpenTime(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("version");
        if (columnIndex != -1) {
            task.setVersion(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("parent_pkg_name");
        if (columnIndex != -1) {
            task.setParentPkgName(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("type_limit");
        if (columnIndex != -1) {
            task.setTypeLimit(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("num_limit");
        if (columnIndex != -1) {
            task.setNumLimit(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("app_name");
        if (columnIndex != -1) {
            task.setAppName(cursor.getString(columnIndex));
        }

        return task;
    }
}
