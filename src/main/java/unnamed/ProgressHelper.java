package unnamed;

import android.content.Context;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The spinner dialog a screen shows while it waits for the server; it may be shown and hidden
 * from any thread.
 */
public class ProgressHelper {

    /** The dialog id the spinner is kept under. */
    private static final int DIALOG_ID = 9001;

    private static ProgressHelper instance;

    public static synchronized ProgressHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressHelper();
        }
        return instance;
    }

    public void show(final MarketBaseActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.showLoadingDialog(DIALOG_ID);
                }
            }
        });
    }

    public void hide(final MarketBaseActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog(DIALOG_ID);
            }
        });
    }
}
