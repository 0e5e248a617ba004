/*
 * Reports connection failures. buildBody turns a list of ConnFailureItem from the first input into
 * a "DATA" array of six-value rows. handleBody passes the status code through without reading the
 * response, and isReady returns false for this request.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnFailureReportRequest extends BaseRequest {

	public ConnFailureReportRequest(Context context) {
		super(context);
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public String getKey() {

		return "CONN_FAILURE_REPORT";
	}

	@Override
	protected JSONObject buildBody(JSONObject body, Object[] input)
			throws JSONException {
		// The first input must be a List of ConnFailureItem; each item becomes one inner array
		// whose positions 0 to 5 hold getValue0 to getValue5 in that order.
		final List<ConnFailureItem> items = (List<ConnFailureItem>) input[0];
		JSONArray json = new JSONArray();
		for (ConnFailureItem item : items) {
			JSONArray ja = new JSONArray();
			ja.put(0, item.getValue0());
			ja.put(1, item.getValue1());
			ja.put(2, item.getValue2());
			ja.put(3, item.getValue3());
			ja.put(4, item.getValue4());
			ja.put(5, item.getValue5());
			json.put(ja);
		}
		body.put("DATA", json);
		return body;
	}

	@Override
	protected int handleBody(int errorCode, JSONObject response, Object[] input)
			throws JSONException {
		return errorCode;
	}
}
