/*
 * Connects the large-directory database to the module framework: the version is kept in
 * TrashPrefs, the latest version is fixed at 1, and cleanup is delegated to
 * LargeDirDbHelper.moveDbFile.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class LargeDirsModule extends TrashModule {
    public LargeDirsModule() {
        super("largedirs");
    }

    @Override
    public int getDbVersion(Context context) {
        // The database file is checked before every version read.
        LargeDirDbHelper.checkDbFile(context);
        return TrashPrefs.getLargeDirsDbVersion(context);
    }

    @Override
    public void setDbVersion(Context context, int newVersion) {
        TrashPrefs.setLargeDirsDbVersion(context, newVersion);
    }

    @Override
    public int getLatestVersion(Context context) {
        return 1;
    }

    @Override
    public boolean isCleanable(Context context, File oldFile) {
        return LargeDirDbHelper.moveDbFile(context, oldFile);
    }
}
