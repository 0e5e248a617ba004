package unnamed;

import android.content.Context;

import java.io.File;

/**
 * One table of the bundled cleaning databases (see {@link DbTableRegistry}): its stored and
 * latest version, and the step that takes a new database file in.
 */
public abstract class TrashModule {

    protected final String tableName;

    public TrashModule(String tableName) {
        this.tableName = tableName;
    }

    public abstract int getDbVersion(Context context);

    public abstract void setDbVersion(Context context, int newVersion);

    public abstract int getLatestVersion(Context context);

    public abstract boolean isCleanable(Context context, File file);
}
