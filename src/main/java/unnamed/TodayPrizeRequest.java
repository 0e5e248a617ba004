package unnamed;

import android.content.Context;

/**
 * Today's prizes for a user who is not logged in ("GET_UNLOGIN_TODAY_PRIZE"), sent and parsed as
 * {@link ListRequest}.
 */
public class TodayPrizeRequest extends ListRequest {

    public TodayPrizeRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_UNLOGIN_TODAY_PRIZE";
    }
}
