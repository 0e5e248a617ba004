package unnamed;

import android.content.Context;

/**
 * The prize list under another name; see {@link PrizeListRequest}.
 */
public class ListRequestBuilder extends PrizeListRequest {

    public ListRequestBuilder(Context context) {
        super(context);
    }
}
