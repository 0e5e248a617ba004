/*
 * Binds the "apptrash" module to its database. Reading the version first initialises
 * AppTrashDbHelper, and the stored version lives in TrashPrefs. The target version is fixed at 8,
 * and file checks return the result of AppTrashDbHelper.updateDb.
 */
package unnamed;

import android.content.Context;

import java.io.File;

import garvorio.AppTrashDbHelper;

public class AppTrashModule extends TrashModule {

    public AppTrashModule() {
        super("apptrash");
    }

    @Override
    public int getDbVersion(Context context) {
        AppTrashDbHelper.initDatabase(context);
        return TrashPrefs.getAppTrashDbVersion(context);
    }

    @Override
    public void setDbVersion(Context context, int result) {
        TrashPrefs.setAppTrashDbVersion(context, result);
    }

    @Override
    public int getLatestVersion(Context context) {
        return 8;
    }

    @Override
    public boolean isCleanable(Context context, File file) {
        return AppTrashDbHelper.updateDb(context, file);
    }
}
