package unnamed;

import com.priravan.market.app.MarketApplication;

/**
 * Sends an unexpected failure to the server as an error report, in the background.
 */
public class ErrorReporter {

    public static void report(final Exception e) {
        Logger.logException(e);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                new ErrorReportProtocol(MarketApplication.getInstance()).setParams(new Object[]{
                        String.valueOf(e)
                }).request();
            }
        });
    }
}
