/*
 * Keeps a prebuilt SQLite database from the app assets copied into the app's database directory
 * and opens it through SQLiteOpenHelper. The constructor gets a version from preferences (never
 * below 44), then calls initDatabase. initDatabase recopies the asset when the stored format
 * marker is not 8, the file is missing, or the recorded version is below 44. The lifecycle
 * callbacks only log, so the schema changes by replacing the file rather than by SQL. updateDb
 * replaces the database with a caller-supplied file.
 */
package garvorio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AppConfig;
import unnamed.Logger;
import unnamed.TrashPrefs;
import unnamed.DbConfigs;
import unnamed.DbFileUtils;

public class AppTrashDbHelper extends SQLiteOpenHelper {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private Context context;

    public AppTrashDbHelper(Context context) {
        // SQLiteOpenHelper opens the file only on a later getReadableDatabase or
        // getWritableDatabase call, so that open sees the file initDatabase copies here.
        super(context, "ye_app_trash.db", null, AppTrashDbHelper.getDbVersion(context));
        this.context = context;
        initDatabase(this.context);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (DEBUG) {
            Logger.debug("AppTrashDbOpenHelper", "onCreate");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DEBUG) {
            Logger.debug("AppTrashDbOpenHelper", "onUpgrade");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DEBUG) {
            Logger.debug("AppTrashDbOpenHelper", "onDowngrade");
        }
    }

    /**
     * Example: a stored 40 returns 44, and a stored 50 returns 50.
     */
    public static int getDbVersion(Context context) {
        int dbVersion = TrashPrefs.getAppTrashDbVersion(context);
        if (dbVersion <= 44) {
            dbVersion = 44;
        }
        return dbVersion;
    }

    /**
     * Synchronized on the class so helpers built at the same time do not copy the asset at once.
     */
    public static synchronized void initDatabase(Context context) {
        int formatVersion = DbConfigs.getDbFormatVersion(context, "apptrash", -1);
        File dbFile = context.getDatabasePath("ye_app_trash.db");
        File dbDir = new File(dbFile.getParent());
        // The -1 default, meaning no recorded format, falls through to the full copy.
        if (formatVersion == 8 && dbFile.exists()) {
            try {
                // 数据库格式未变但版本有新版本时，复制一个新版的
                if (TrashPrefs.getAppTrashDbVersion(context) < 44) {
                    if (DEBUG) {
                        Logger.debug("AppTrashDbOpenHelper", "app upgrade -> assets db extract");
                    }
                    copyAssetDb(context, dbDir);
                    // Reached only after a successful copy, so a failed copy is retried on the
                    // next construction.
                    TrashPrefs.setAppTrashDbVersion(context, 44);
                }

            } catch (IOException e) {
                Logger.error("AppTrashDbOpenHelper", "failed to copy db file", e);

            }
        } else {
            // 格式版本不符或数据库不存在时全复制一份

            try {
                // Creates the databases directory on first run; the format marker and version are
                // written only if the copy does not throw.
                dbDir.mkdirs();
                copyAssetDb(context, dbDir);
                DbConfigs.setDbFormatVersion(context, "apptrash", 8);
                TrashPrefs.setAppTrashDbVersion(context, 44);

            } catch (IOException e) {
                Logger.error("AppTrashDbOpenHelper", "failed to copy db file", e);

            }
        }
    }

    private static void copyAssetDb(Context context, File dbDir) throws IOException {
        if (DEBUG) {
            Logger.debug("AppTrashDbOpenHelper", "doCopyDb db_name=ye_app_trash.db");
        }
        InputStream is = context.getAssets().open("ye_app_trash.db");
        String destFileName = dbDir.getAbsolutePath();
        DbFileUtils.copyToDir(context, is, destFileName);
    }

    /**
     * Copies dbFile into the directory holding this database and returns false when dbFile cannot
     * be opened, otherwise copyToDir's result; stored version and format are left unchanged.
     */
    public static boolean updateDb(Context context, File dbFile) {
        File destFile = context.getDatabasePath("ye_app_trash.db");
        InputStream in = null;
        boolean ok = false;
        try {
            in = new BufferedInputStream(new FileInputStream(dbFile));
            String path = destFile.getParent();
            ok = DbFileUtils.copyToDir(context, in, path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (DEBUG) {
            Logger.debug("AppTrashDbOpenHelper", "updateDb: " + ok + ", " + destFile.getAbsolutePath());
        }
        return ok;
    }

}
