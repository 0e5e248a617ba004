package unnamed;

import android.content.Context;

import java.io.File;

import garvorio.AppTrashDbHelper;

public class AppTrashModule extends TrashModule {

    public AppTrashModule() {
        super("apptrash");
    }

    @Override
    public int getTrashSize(Context context) {
        AppTrashDbHelper.initDatabase(context);
        return TrashPrefs.getAppTrashDbVersion(context);
    }

    @Override
    public void cleanTrash(Context context, int result) {
        TrashPrefs.setAppTrashDbVersion(context, result);
    }

    @Override
    public int getModuleId(Context context) {
        return 8;
    }

    @Override
    public boolean clearFile(Context context, File file) {
        return AppTrashDbHelper.updateDb(context, file);
    }
}
