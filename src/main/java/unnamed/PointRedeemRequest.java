package unnamed;

import android.content.Context;

/**
 * The prize list under another name; see {@link PrizeListRequest}.
 */
public class PointRedeemRequest extends PrizeListRequest {

    public PointRedeemRequest(Context context) {
        super(context);
    }
}
