/*
 * Opens the large-directories database writable through LargeDirDbHelper, which prepares the file
 * from assets first.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LargeDirDbFactory implements DbFactory {

	@Override
	public SQLiteDatabase openDatabase(Context context) {
		LargeDirDbHelper dbHelper = new LargeDirDbHelper(context);
		return dbHelper.getWritableDatabase();
	}

}
