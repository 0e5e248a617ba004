package unnamed;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.DownloadInfo;

/**
 * Calls the report address the download request gave for a task (its report info) once the
 * task's record is sent; the call runs in the background and its answer is dropped.
 */
public class ReportManager {
    private static ReportManager instance;

    private ReportManager() {
    }

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void report(DownloadInfo info) {
        final String url = info.getReportInfo();
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Codec.getInstance(MarketApplication.getInstance()).requestUrl(url);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }
}
