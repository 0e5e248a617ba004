package unnamed;

import android.content.Context;

/**
 * Base of the forum and community requests.
 */
public abstract class MarketRequest extends BaseRequest {

    public MarketRequest(Context context) {
        super(context);
    }

    /**
     * True for the codes {@link BaseRequest#isErrorCode} counts as errors, after which a load may
     * be tried again.
     */
    public static boolean isRetryable(int code) {
        return isErrorCode(code);
    }
}
