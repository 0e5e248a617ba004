/*
 * Reports a finished web page load with its URL and error code, plus an id and type when input has
 * three or four entries; the response status is returned unread.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoadComplete extends BaseRequest {

	public WebLoadComplete(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "POST_WEB_LOAD_COMPLETE";
	}

	@Override
	protected int getVersion() {
		return 2 ;
	}
	
	@Override
	protected JSONObject buildBody(JSONObject obj, Object[] input) throws JSONException {
		obj.put("URL", input[0]) ;
		obj.put("ERROR_CODE", input[1]) ;
		if(input.length > 2){
			obj.put("ID", input[2]) ;
			if(input.length > 3){
				obj.put("TYPE", input[3]) ;
			}
		}
		return obj;
	}

	@Override
	protected int handleBody(int status, JSONObject response, Object[] input)
			throws JSONException {
		return status;
	}

}
