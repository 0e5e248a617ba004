/*
 * Keeps background download tasks in the hide_download table and converts DownloadInfo objects to
 * and from its rows through the BaseDao hooks readRow and buildValues. getInstance builds one
 * shared DAO over AppDbHelper and also stores the context that the upgrade cleanup and
 * removeUselessTasks read later. On upgrade, the app's own older tasks are deleted first, and then
 * the columns of each later schema step are added in version order. The partial update methods all
 * match rows by aid and write parallel arrays of column names and values. When a task reaches
 * state 4, its fail count is raised; removeUselessTasks later deletes tasks that are old and have
 * failed too often.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.priravan.common.persist.dao.AbstractDBHelper;
import com.priravan.market.model.DownloadInfo;

/**
 * 后台下载表DAO.
 *
 */
public class HideDownloadDao extends BaseDao {

    /**
     * Single shared instance, created lazily by getInstance and reused afterwards.
     */
    private static HideDownloadDao instance;

    /* 数据表的列定义 */
    private ColumnDefinition[] columns = new ColumnDefinition[] {
            ColumnDefinition.integerPrimaryKey("_id", true),
            ColumnDefinition.integerColumn("aid").setEnabled(true),
            ColumnDefinition.textColumn("name"),
            ColumnDefinition.textColumn("package_name").setEnabled(true),
            ColumnDefinition.textColumn("icon"),
            // gif图url
            ColumnDefinition.textColumn("icon_gif"),
            ColumnDefinition.textColumn("author"),
            ColumnDefinition.integerColumn("download_state"),
            ColumnDefinition.textColumn("version_name"),
            ColumnDefinition.integerColumn("size"),
            ColumnDefinition.integerColumn("create_time"),
            ColumnDefinition.integerColumn("version_code"),
            ColumnDefinition.integerColumnWithDefault("is_history",false,true, 0),
            ColumnDefinition.textColumn("download_url"),
            ColumnDefinition.textColumn("apk_path"),
            ColumnDefinition.integerColumn("current_bytes"),
            ColumnDefinition.integerColumn("range_from"),
            ColumnDefinition.integerColumn("range_to"),
            // 分片下载参数
            ColumnDefinition.textColumn("multipart_url"),
            ColumnDefinition.integerColumn("part_size"),
            ColumnDefinition.integerColumn("current_part"),
            ColumnDefinition.textColumn("analysis"),
            // 增量参数
            ColumnDefinition.integerColumnWithDefault("is_delta_mode",false,true, 0),
            ColumnDefinition.integerColumn("delta_size"),
            ColumnDefinition.textColumn("target_md5"),
            // 文件类型
            ColumnDefinition.integerColumnWithDefault("file_type", false,true,1),
            // 是否自动下载
            ColumnDefinition.integerColumnWithDefault("is_silent_push", false, true, 0),
            // 后台下载安装标志
            ColumnDefinition.integerColumnWithDefault("tsk_flg", false, true, 0),
            // app带的额外属性
            ColumnDefinition.textColumn("app_prop"),
            // 后台下载任务标识
            ColumnDefinition.textColumn("tsk_sign"),
            // 安装失败次数
            ColumnDefinition.integerColumnWithDefault("f_cnt", false, true, 0),
            // 静默安装时文件的校验值
            ColumnDefinition.textColumn("ck_md5"),
            ColumnDefinition.integerColumn("app_id"),
            ColumnDefinition.integerColumn("e_t"),
            // 扩展信息
            ColumnDefinition.textColumn("i_ex_info"),
            ColumnDefinition.textColumn("sk_do")
    };


    private HideDownloadDao(AbstractDBHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    protected String getTableName() {
        return "hide_download";
    }

    @Override
    protected ColumnDefinition[] getColumns() {
        return columns;
    }

    @Override
    protected int getTableId() {
        return 3;
    }

    /**
     * Context from the latest getInstance call. deleteTasksForPackage and removeUselessTasks both
     * read it, so both depend on getInstance having run first.
     */
    private static Context appContext;

    /**
     * Synchronized so that concurrent first calls build only one DAO over the shared AppDbHelper.
     * The context is replaced on every call, not just the first, so appContext always holds the
     * most recent caller's context.
     */
    public static synchronized HideDownloadDao getInstance(Context context) {
        if (instance == null) {
            AppDbHelper dbHelper = AppDbHelper.getInstance(context);
            instance = new HideDownloadDao(dbHelper);
        }
        appContext = context;
        return instance;
    }

    /**
     * 升级数据表.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Runs on every upgrade, before any column is added; its where clause uses only
        // package_name and version_code. When oldVersion is 0, every row for this app's own
        // package is removed; otherwise only the rows whose version_code is at most the installed
        // version.
        deleteTasksForPackage(db, oldVersion >= 1);

        // Each block below is one schema step. A database at version 21 skips the <6 and <20
        // blocks and runs the <22, <23, <25 and <27 blocks in that order.
        if (newVersion > oldVersion) {

            if (oldVersion < 6) {
                // Each step has its own try, so a failing ALTER, such as one for a column that
                // already exists, is logged and the later steps still run. Inside a step, a
                // failure skips that step's remaining statements.
                try {
                    // 添加文件类型
                    db.execSQL("alter table hide_download add file_type integer not null default 1");
                    // 添加后台自动下载标志，默认为0
                    db.execSQL("alter table hide_download add is_silent_push integer not null default 0");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            if (oldVersion < 20) {
                try {
                    // 后台下载安装标志
                    db.execSQL("alter table hide_download add tsk_flg integer not null default 0");
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            if (oldVersion < 22) {
                try {
                    // app带的额外属性
                    db.execSQL("alter table hide_download add app_prop text");
                    // 后台下载任务标识
                    db.execSQL("alter table hide_download add tsk_sign text");
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
            if (oldVersion < 23) {
                try {
                    // gif图下载url
                    db.execSQL("alter table hide_download add icon_gif text");
                    // 安装失败次数
                    db.execSQL("alter table hide_download add f_cnt integer not null default 0");
                    // 静默安装时文件的校验值
                    db.execSQL("alter table hide_download add ck_md5 text");

                    // Rows whose create_time is below 100000 are given the current time in
                    // milliseconds. removeUselessTasks compares create_time against a cutoff, so
                    // it then treats these rows as new instead of as the oldest tasks.
                    ContentValues cv = new ContentValues();
                    cv.put("create_time", System.currentTimeMillis());
                    int lines = db.update(getTableName(), cv, "create_time< 100000", null);

                    Logger.logInfo("update silent download table create time rows " + lines);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            if (oldVersion < 25) {
                try {
                    db.execSQL("alter table hide_download add app_id integer");
                    db.execSQL("alter table hide_download add e_t integer");
                    db.execSQL("alter table hide_download add i_ex_info text");
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            if(oldVersion < 27){
                try {
                    db.execSQL("alter table hide_download add sk_do text");
                } catch (SQLException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
    }

    /**
     * Deletes this app's own package rows. With deleteOld true, rows at or below the installed
     * versionCode go: at versionCode 120, rows with 118 or 120 are removed and a row with 125 is
     * kept. If the lookup fails, version stays at 1000, so rows up to 1000 are removed.
     */
    private void deleteTasksForPackage(SQLiteDatabase db, boolean deleteOld) {
        String packageName = appContext.getPackageName();
        if (deleteOld) {
            int version = 1000;
            try {
                PackageInfo pi = appContext.getPackageManager().getPackageInfo(
                        packageName, 0);
                if (pi != null) {
                    version = pi.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logException(e);
            }
            int rows = db.delete(getTableName(),
                    "package_name='" + packageName + "' AND version_code<=" + version,
                    (String[]) null);
            Logger.d("Deleted " + rows + " tasks for "
                    + packageName + ", v[" + version + "].");
        } else {
            int rows = db.delete(getTableName(), "package_name='" + packageName + "'",
                    (String[]) null);
            Logger.d("Deleted " + rows + " tasks for "
                    + packageName + ".");
        }
    }

    /**
     * Looks up each column by name and skips it when the cursor lacks it, so a query over only
     * some columns leaves the other fields at DownloadInfo's defaults. Integer flags become true
     * only for exactly 1.
     */
    public DownloadInfo fromCursor(Cursor cursor) {

        DownloadInfo recordInfo = new DownloadInfo();

        int index = cursor.getColumnIndex("aid");
        if (index != -1) {
            recordInfo.setAid(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("name");
        if (index != -1) {
            recordInfo.setName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("package_name");
        if (index != -1) {
            recordInfo.setPackageName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("icon");
        if (index != -1) {
            recordInfo.setIcon(cursor.getString(index));
        }
        // gif图下载地址
        index = cursor.getColumnIndex("icon_gif");
        if (index != -1) {
            recordInfo.setIconGif(cursor.getString(index));
        }
        index = cursor.getColumnIndex("author");
        if (index != -1) {
            recordInfo.setAuthor(cursor.getString(index));
        }
        index = cursor.getColumnIndex("download_state");
        if (index != -1) {
            recordInfo.setDownloadState(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("version_name");
        if (index != -1) {
            recordInfo.setVersionName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("size");
        if (index != -1) {
            long fileLength = cursor.getLong(index);
            recordInfo.setSize(fileLength);
        }
        index = cursor.getColumnIndex("create_time");
        if (index != -1) {
            recordInfo.setCreateTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("version_code");
        if (index != -1) {
            recordInfo.setVersionCode(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("is_history");
        if (index != -1) {
            recordInfo.setHistory(cursor.getInt(index) == 1 ? true : false);
        }
        index = cursor.getColumnIndex("download_url");
        if (index != -1) {
            recordInfo.setDownloadUrl(cursor.getString(index));
        }
        index = cursor.getColumnIndex("apk_path");
        if (index != -1) {
            recordInfo.setApkPath(cursor.getString(index));
        }
        index = cursor.getColumnIndex("current_bytes");
        if (index != -1) {
            recordInfo.setCurrentBytes(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("range_from");
        if (index != -1) {
            recordInfo.setRangeFrom(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("range_to");
        if (index != -1) {
            recordInfo.setRangeTo(cursor.getInt(index));
        }
        // Analysis is one semicolon-separated string, tag;type;page;position;flag, as written by
        // formatAnalysis. Null or empty text is skipped, and the trailing fields are optional:
        // "home;2" sets only the tag home and the type 2. A flag field of 1 marks it cleared.
        index = cursor.getColumnIndex("analysis");
        if (index != -1) {
            String str = cursor.getString(index);
            if (!TextUtils.isEmpty(str)) {
                String[] split = str.split(";");
                recordInfo.setAnalysisTag(split[0]);
                if (split.length > 1) {
                    recordInfo.setAnalysisType(StringUtils2.parseInt(split[1]));
                }
                if (split.length > 2) {
                    recordInfo.setAnalysisPage(StringUtils2.parseInt(split[2]));
                }
                if (split.length > 3) {
                    recordInfo.setAnalysisPosition(StringUtils2.parseInt(split[3]));
                }
                if (split.length > 4) {
                	recordInfo.setAnalysisFlagCleared(StringUtils2.parseInt(split[4]) == 1);
                }
            }
        }
        index = cursor.getColumnIndex("is_delta_mode");
        if (index != -1) {
        	recordInfo.setDeltaMode(cursor.getInt(index) == 1 ? true : false);
        }
        index = cursor.getColumnIndex("delta_size");
        if (index != -1) {
        	recordInfo.setDeltaSize(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("target_md5");
        if (index != -1) {
        	recordInfo.setTargetMd5(cursor.getString(index));
        }

        index = cursor.getColumnIndex("file_type");
        if(index != -1) {
            recordInfo.setFileType(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("is_silent_push");
        if(index != -1) {
            recordInfo.setSilentPush(cursor.getInt(index) == 1? true:false);
        }

        index = cursor.getColumnIndex("tsk_flg");
        if(index != -1) {
            recordInfo.setTaskFlag(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("app_prop");
        if(index != -1) {
            // app带的额外属性
            recordInfo.setAppProp(cursor.getString(index));
        }

        index = cursor.getColumnIndex("tsk_sign");
        if(index != -1) {
            // 后台下载任务标识
            recordInfo.setTaskSign(cursor.getString(index));
        }

        index = cursor.getColumnIndex("ck_md5");
        if(index != -1) {
            // 静默安装校验值
            recordInfo.setCheckMd5(cursor.getString(index));
        }

        index = cursor.getColumnIndex("f_cnt");
        if(index != -1) {
            // silent install fail count
            recordInfo.setFailCount(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("app_id");
        if(index != -1) {
            recordInfo.setAppId(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("e_t");
        if(index != -1) {
            recordInfo.setEt(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("i_ex_info");
        if(index != -1) {
            // 扩展信息
            recordInfo.setExtraInfo(cursor.getString(index));
        }

        index = cursor.getColumnIndex("sk_do");
        if(index != -1) {
            recordInfo.setSkDo(cursor.getString(index));
        }

        return recordInfo;
    }

    @Override
    public Object readRow(Cursor cursor) {
        return fromCursor(cursor);
    }

    /**
     * Puts every mapped column except _id, so on insert the database assigns the key. Boolean
     * values are stored as 1 or 0, which matches the == 1 checks in fromCursor.
     */
    public ContentValues toContentValues(DownloadInfo info) {
        ContentValues values = new ContentValues();

        values.put("aid", info.getAid());
        values.put("name", info.getName());
        values.put("package_name", info.getPackageName());
        values.put("icon", info.getIcon());
        // gif图
        values.put("icon_gif", info.getIconGif());
        values.put("author", info.getAuthor());
        values.put("download_state", info.getDownloadState());
        values.put("version_name", info.getVersionName());
        values.put("size", info.getSize());
        values.put("create_time", info.getCreateTime());
        values.put("version_code", info.getVersionCode());
        values.put("is_history", info.isHistory());
        values.put("download_url", info.getDownloadUrl());
        values.put("apk_path", info.getApkPath());
        values.put("current_bytes", info.getCurrentBytes());
        values.put("range_from", info.getRangeFrom());
        values.put("range_to", info.getRangeTo());
        values.put("analysis", this.formatAnalysis(info));
        values.put("is_delta_mode", info.isDeltaMode());
        values.put("delta_size", info.getDeltaSize());
        values.put("target_md5", info.getTargetMd5());
        values.put("file_type", info.getFileType());
        values.put("is_silent_push", info.isSilentPush());
        values.put("tsk_flg", info.getTaskFlag());
        values.put("app_prop", info.getAppProp());
        values.put("tsk_sign", info.getTaskSign());
        values.put("ck_md5", info.getCheckMd5());
        values.put("f_cnt", info.getFailCount());
        values.put("app_id", info.getAppId());
        values.put("e_t", info.getEt());
        values.put("i_ex_info", info.getExtraInfo());
        values.put("sk_do", info.getSkDo());

        return values;
    }

    @Override
    public ContentValues buildValues(Object o) {
        return toContentValues((DownloadInfo)o);
    }

    /**
     * Writes 0 when the flag is set and 1 otherwise, which is the inverse of what fromCursor reads
     * as cleared. For example, tag home, type 2, page 3, position 5 with the flag set gives
     * "home;2;3;5;0", which reads back as not cleared. A null tag is written as the text null.
     */
    private String formatAnalysis(DownloadInfo info) {
    	return String.format("%s;%d;%d;%d;%d", info.getAnalysisTag(), info.getAnalysisType()
    			, info.getAnalysisPage(), info.getAnalysisPosition(), info.isAnalysisFlagSet()? 0 : 1);
    }

    /**
     * 更新URL，断点开始位置，状态，增量下载模式
     */
    public int updateUrlAndState(DownloadInfo info, boolean isSilent) {
        // Matches by aid, so every row with this aid is updated, and the method returns update's
        // count. Column names and values are paired by position, so a new column needs its value
        // at the same index.
        String where = "aid=" + info.getAid();
        // Silent tasks also write download_state and f_cnt; the non-silent path leaves both
        // columns as they are.
        if (isSilent) {
            // 状态为4时累计失败次数
            if (info.getDownloadState() == 4) {
                info.increaseFailCount();
                Logger.logInfo("updateUrl " + " silent task" +
                        " failed cnt updated " + info.getFailCount() + ", " + info.getName());
            }
            return update(where, new String[] {
                            "download_url", "size", "current_bytes", "range_from",
                            "download_state", "is_delta_mode", "delta_size", "target_md5", "tsk_flg", "f_cnt" },
                    new Object[] { info.getDownloadUrl(), info.getSize(),
                            info.getCurrentBytes(), info.getRangeFrom(), info.getDownloadState(),
                            info.isDeltaMode(), info.getDeltaSize(), info.getTargetMd5(), info.getTaskFlag(), info.getFailCount() });
        }
        return update(where, new String[] {
                "download_url", "size", "current_bytes", "range_from",
                "is_delta_mode", "delta_size", "target_md5", "tsk_flg" },
                new Object[] { info.getDownloadUrl(), info.getSize(),
                        info.getCurrentBytes(), info.getRangeFrom(),
                        info.isDeltaMode(), info.getDeltaSize(), info.getTargetMd5(), info.getTaskFlag() });
    }

    /**
     * 更新APK路径
     */
    public int updateApkPath(DownloadInfo info,boolean isSilent) {
        // Writes the APK path and resume position but not the URL or size. Unlike the two URL
        // methods, its silent path does not write tsk_flg.
        String where = "aid=" + info.getAid();
        if (isSilent) {
            if (info.getDownloadState() == 4) {
                info.increaseFailCount();
            }
            return update(where, new String[] {
                            "apk_path", "current_bytes", "range_from",
                            "download_state", "is_delta_mode", "delta_size", "target_md5", "f_cnt" },
                    new Object[] {info.getApkPath(), info.getCurrentBytes(), info.getRangeFrom(),
                            info.getDownloadState(), info.isDeltaMode(), info.getDeltaSize(), info.getTargetMd5(), info.getFailCount() });
        }

        return update(where, new String[] {
                "apk_path", "current_bytes", "range_from",
                "is_delta_mode", "delta_size", "target_md5" },
                new Object[] {info.getApkPath(), info.getCurrentBytes(), info.getRangeFrom(),
                        info.isDeltaMode(), info.getDeltaSize(), info.getTargetMd5() });
    }

    /**
     * 更新URL和APK路径
     */
    public int updateUrlAndPath(DownloadInfo info, boolean isSilent) {
        // Writes both the URL with its size and the APK path. The silent path adds download_state
        // and f_cnt in the same way as updateUrlAndState.
        String where = "aid=" + info.getAid();
        if (isSilent) {
            if (info.getDownloadState() == 4) {
                info.increaseFailCount();
                Logger.logInfo("updateUrlAndPath " + " silent task" +
                        " failed cnt updated " + info.getFailCount() + ", " + info.getName());
            }
            return update(where, new String[] {
                            "download_url", "size", "apk_path",
                            "current_bytes", "range_from", "download_state", "is_delta_mode",
                            "delta_size", "target_md5", "tsk_flg", "f_cnt" },
                    new Object[] { info.getDownloadUrl(), info.getSize(), info.getApkPath(),
                            info.getCurrentBytes(), info.getRangeFrom(), info.getDownloadState(), info.isDeltaMode(), info.getDeltaSize(), info.getTargetMd5(),
                            info.getTaskFlag(), info.getFailCount() });
        }

        return update(where, new String[] {
                "download_url", "size", "apk_path",
                "current_bytes", "range_from", "is_delta_mode",
                "delta_size", "target_md5", "tsk_flg" },
                new Object[] { info.getDownloadUrl(), info.getSize(), info.getApkPath(),
                        info.getCurrentBytes(), info.getRangeFrom(), info.isDeltaMode(), info.getDeltaSize(), info.getTargetMd5(), info.getTaskFlag()});
    }

    /**
     * 更新进度信息.
     */
    public int updateProgress(DownloadInfo info) {
        // Writes only the state and the resume position, and, unlike the update methods above,
        // always includes download_state with no silent check.
        return update("aid=" + info.getAid(), new String[] {"download_state", "current_bytes","range_from"},
                new Object[] { info.getDownloadState(), info.getCurrentBytes(), info.getRangeFrom()});
    }

    /**
     * 更新下载状态.
     */
    public int updateState(DownloadInfo info, int state) {
        // Counts a failure whenever the new state is 4, with no silent flag involved. The state
        // argument is written as given; the info object's own downloadState is neither read nor
        // changed.
        String where = "aid=" + info.getAid();
        if (state == 4) {
            // 状态为4时累计失败次数
            info.increaseFailCount();
            Logger.logInfo("updateState " + " silent task" + " failed cnt updated "
                    + info.getFailCount() + ", " + info.getName());
            return update(where, new String[]{ "download_state", "f_cnt" },
                    new Object[]{ state, info.getFailCount() });
        }

        return update(where, new String[]{ "download_state" },
                new Object[]{ state });
    }

    /**
     * Writes only the byte count and range start, leaving the state untouched.
     */
    public int updateRange(DownloadInfo info) {
        return update("aid=" + info.getAid(), new String[] {"current_bytes", "range_from"},
                new Object[] { info.getCurrentBytes(), info.getRangeFrom() });
    }

    /**
     * 根据创建时间与执行次数, 清除无用任务, 并返回清除的数量.
     *
     * @param createTime 创建时间
     * @param failCount 安装失败次数
     * @return 清除的数量
     */
    public int removeUselessTasks(long createTime, int failCount) {
        // Picks the aids of rows created before createTime whose f_cnt exceeds failCount. With
        // failCount 3, a row created before the cutoff with f_cnt 4 goes, while one with f_cnt 3
        // stays. Returns the rows deleted from this table, or 0 when the cursor is null or nothing
        // matches.
        int delCount = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append("aid").append(" from ").append(getTableName());
        sb.append(" where ");
        sb.append("create_time").append(" < ").append(createTime).append(" and ");
        sb.append("f_cnt").append(" > ").append(failCount);
        Cursor cursor = rawQuery(sb.toString());
        if (null != cursor) {
            try {
                final int count = cursor.getCount();
                if (count > 0) {
                    long[] aids = new long[count];
                    cursor.moveToFirst();
                    for (int i = 0; i < count; i++) {
                        aids[i] = cursor.getLong(0);
                        cursor.moveToNext();
                    }
                    // The cursor is closed before the deletes, so it is not held open while the
                    // table changes. The finally block checks isClosed so the cursor is not closed
                    // twice.
                    cursor.close();
                    delCount = deleteIn("aid", new Object[]{aids});
                    // Removes the same aids from CompleteNotifier's thread records; that count is
                    // only logged, not returned.
                    int threadCount = CompleteNotifier.getInstance(appContext).deleteThreadsIn("aid", new Object[]{aids});
                    Logger.e("removeUnUsefulTask delCnt " + delCount +", thread cnt " + threadCount);
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return delCount;
    }


}
