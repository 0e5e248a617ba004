package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;

import java.io.File;

/**
 * The half-made output of delta downloads: a patch is applied into the task's apk path + ".tmp"
 * (see AppDownloadManager.doPatchDelta). A task that starts over drops that output.
 */
public class DeltaCache {

    private static DeltaCache instance;

    private Context context;

    private DeltaCache(Context context) {
        this.context = context;
    }

    public static synchronized DeltaCache getInstance(Context context) {
        if (instance == null) {
            instance = new DeltaCache(context);
        }
        return instance;
    }

    /** Deletes the patch output of the task, if there is one. */
    public void cancelTask(long id) {
        DownloadInfo info = AppDownloadManager.getInstance(context).getDownloadInfo(id);
        if (info != null && info.getApkPath() != null) {
            new File(info.getApkPath() + ".tmp").delete();
        }
    }
}
