package unnamed;

import android.content.Context;

/**
 * The prize list under another name; see {@link PrizeListRequest}.
 */
public class RequestBuilder extends PrizeListRequest {

    public RequestBuilder(Context context) {
        super(context);
    }
}
