/*
 * Builds a version 2 DEL_PREFERENCES request whose body carries two caller-supplied JSON arrays,
 * and returns the status without reading the response.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelPreferences extends BaseRequest {

	public DelPreferences(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "DEL_PREFERENCES";
	}
	
	@Override
	protected JSONObject buildBody(JSONObject obj, Object[] input) throws JSONException {

		// input[0] and input[1] must already be JSONArrays; any other type throws
		// ClassCastException before anything is sent.
		obj.put("ID", (JSONArray) input[0]);
		obj.put("PKGS", (JSONArray) input[1]);
		return obj;
	}

	@Override
	protected int getVersion() {
		return 2 ;
	}

	@Override
	protected int handleBody(int status, JSONObject response, Object[] input)
			throws JSONException {
		return status;
	}
}
