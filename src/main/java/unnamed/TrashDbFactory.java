/*
 * Opens the app-trash database writable through AppTrashDbHelper, as the DbFactory for that table.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import garvorio.AppTrashDbHelper;

public class TrashDbFactory implements DbFactory {

	@Override
	public SQLiteDatabase openDatabase(Context context) {
		AppTrashDbHelper trashDbHelper = new AppTrashDbHelper(context);
		return trashDbHelper.getWritableDatabase();
	}

}
