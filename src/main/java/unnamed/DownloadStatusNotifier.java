package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;

/**
 * Writes the status of a task into the download history (a row per task id, which
 * AppDownloadManager.removeAll deletes with the tasks).
 */
public class DownloadStatusNotifier {

    private static DownloadStatusNotifier instance;

    private Context context;

    private DownloadStatusNotifier(Context context) {
        this.context = context;
    }

    public static synchronized DownloadStatusNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadStatusNotifier(context);
        }
        return instance;
    }

    /**
     * Keeps the task's current status as its history row. isNewTask and pendingRecord only go to
     * the log: the row is replaced either way.
     */
    public void record(DownloadInfo info, boolean isNewTask, boolean pendingRecord) {
        Logger.logInfo("record download " + info.getId() + " state " + info.getState() + " new " + isNewTask
                + " pending " + pendingRecord);
        DownloadHistoryDao dao = DownloadHistoryDao.getInstance(context);
        dao.deleteIn("aid", new Object[] {info.getId()});
        dao.insert(info);
    }
}
