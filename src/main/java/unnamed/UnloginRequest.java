package unnamed;

import android.content.Context;

/**
 * The batch sent for a user who is not logged in ("GET_UNLOGIN_INFO"): the requests given to
 * {@link #combine} go out together, as in {@link BatchRequest}.
 */
public class UnloginRequest extends BatchRequest {

    public UnloginRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_UNLOGIN_INFO";
    }
}
