package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens one of the cleaning databases for writing.
 */
public interface DbFactory {
    SQLiteDatabase openDatabase(Context context);
}
