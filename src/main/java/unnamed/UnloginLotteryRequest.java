package unnamed;

import android.content.Context;

/**
 * Differs from UnloginRequest only in its request key.
 */
public class UnloginLotteryRequest extends UnloginRequest {

	public UnloginLotteryRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "GET_UNLOGIN_LOTTERYDRAWINFO";
	}

}
