/*
 * Supplies ye_largedirs.db, whose content is copied from the app's assets; onCreate and onUpgrade
 * only log. The constructor runs checkDbFile every time, and two preference values track state:
 * the format version in DbConfigs and the data version in TrashPrefs.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LargeDirDbHelper extends SQLiteOpenHelper {

	private static final boolean DEBUG = AppConfig.DEBUG;

	private static final String DB_NAME = "ye_largedirs.db";
	private static final int DB_OLD_VERSION = 1;
	private static final int DB_VERSION = 3;

	public LargeDirDbHelper(Context context) {
		super(context, DB_NAME, null, getDbVersion(context));
		// The copy runs before any open, because SQLiteOpenHelper opens the file only when a
		// database is requested.
		LargeDirDbHelper.checkDbFile(context);
	}

	/**
	 * Never below DB_VERSION: a stored 1, 2 or 3 gives 3, while a stored 5 gives 5.
	 */
	private static int getDbVersion(Context context) {
		int version = TrashPrefs.getLargeDirsDbVersion(context);
		if (version <= DB_VERSION) {
			version = LargeDirDbHelper.DB_VERSION;
		}
		return version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (DEBUG) {
			Logger.debug("LargeDirDbHelper", "onCreate");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DEBUG) {
			Logger.debug("LargeDirDbHelper", "onUpgrade");
		}
	}

	public static void checkDbFile(Context context) {
		// copy db file from assets to data dir
		int formatVersion = DbConfigs.getDbFormatVersion(context,
				"largedirs", -1);
		File dstFile = context.getDatabasePath(DB_NAME);
		// With format 1 recorded and the file present, the asset is recopied only while the stored
		// data version is below 3. Otherwise, as on first run or after the file is deleted, the
		// asset is copied and both versions are recorded.
		if (formatVersion == LargeDirDbHelper.DB_OLD_VERSION
				&& dstFile.exists()) {
			try {
				int dbVersion = TrashPrefs.getLargeDirsDbVersion(context);
				if (dbVersion < LargeDirDbHelper.DB_VERSION) {
					copyDbFile(context, dstFile);
					TrashPrefs.setLargeDirsDbVersion(context,
							LargeDirDbHelper.DB_VERSION);
				}
			} catch (IOException e) {
				Logger.debug("LargeDirDbHelper", "failed to copy db file", e);
			}
		} else {
			try {
				new File(dstFile.getParent()).mkdirs();
				copyDbFile(context, dstFile);
				DbConfigs.setDbFormatVersion(context, "largedirs",
						LargeDirDbHelper.DB_OLD_VERSION);
				TrashPrefs.setLargeDirsDbVersion(context, LargeDirDbHelper.DB_VERSION);
			} catch (IOException e) {
				Logger.debug("LargeDirDbHelper", "failed to copy db file", e);
			}
		}
	}

	private static void copyDbFile(Context context, File dstFile)
			throws IOException {
		InputStream is = context.getAssets().open(DB_NAME);
		FileUtils.writeToFile(is, dstFile.getPath(), true);
	}

	/**
	 * renameTo returns false on failure, for example when the two paths are on different
	 * filesystems.
	 */
	public static boolean moveDbFile(Context context, File fromDbFile) {
		File dstFile = context.getDatabasePath(DB_NAME);
		return fromDbFile.renameTo(dstFile);
	}
	
}
