/*
 * Loads every row of the largedirs table into a map keyed by dir_path, holding the name and
 * description for each path. A later row with the same path replaces an earlier one. Any exception
 * is logged, and the records read so far are returned, so callers may get a partial map but never
 * null.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class LargeDirsDbTable {
	
	private static final boolean DEBUG = AppConfig.DEBUG;
	private SQLiteDatabase database;

	public LargeDirsDbTable(SQLiteDatabase database) {
		this.database = database;
	}

	public HashMap<String, LargeDirRecord> loadAll() {
		HashMap<String, LargeDirRecord> records = new HashMap<String, LargeDirRecord>();
		Cursor cursor = null;
		try {
			if (DEBUG) {
				Logger.debug("LargeDirsDbTable", "table name: largedirs");
			}
			String[] columns = { "dir_path", "dir_name", "dir_desc" };
			cursor = database.query("largedirs", columns, null, null, null, null, null);
			while (cursor.moveToNext()) {
				LargeDirRecord record = new LargeDirRecord();
				record.dirPath = cursor.getString(cursor.getColumnIndex("dir_path"));
				record.dirName = cursor.getString(cursor.getColumnIndex("dir_name"));
				record.dirDesc = cursor.getString(cursor.getColumnIndex("dir_desc"));
				records.put(record.dirPath, record);
			}
		} catch (Exception e) {
			Logger.debug("LargeDirsDbTable", "failed to load all records", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return records;
	}
	
	public static class LargeDirRecord {

		public String dirName;
		public String dirPath;
		public String dirDesc;
		
	}

}
