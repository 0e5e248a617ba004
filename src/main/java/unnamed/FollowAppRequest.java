/*
 * Builds a follow-app sync request that carries a version number and the stored timestamp, then
 * reads the reply into lists the caller supplies. handleBody first saves the reply's TIMESTAMP
 * back into the preference store, so the next buildBody sends the newer value. Then, when output
 * lists were passed, it parses the DATA_A and DATA_D strings as JSON arrays of names and appends
 * each entry to the first and second list.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowAppRequest extends BaseRequest{
	public AppPreferenceStore settings = null;

	public FollowAppRequest(Context context) {
		super(context);
		settings = AppPreferenceStore.getInstance(context);
	}

	@Override
	protected JSONObject buildBody(JSONObject reqContent, Object[] args) throws JSONException {
		reqContent.put("VERSION", 1);
		reqContent.put("TIMESTAMP", AppPreferenceStore.getInstance(context).getFollowAppReqTimestamp());
		return reqContent;
	}
	
	@Override
    public String getKey() {
        return "MY_FOLLOW_APP";
    }

	@Override
	protected int handleBody(int status, JSONObject resContent, Object[] args) throws JSONException {
		if(resContent != null){
			// optLong gives 0 when TIMESTAMP is absent or not numeric, and that 0 is stored like
			// any other value.
			Long timestamp  = resContent.optLong("TIMESTAMP");
			if(timestamp != null){
				settings.setFollowAppReqTimestamp(timestamp);
			}
			
			// With no output lists, the reply is used only for its timestamp.
			if (args == null || args.length == 0) {
				return status;
			}
			
			List<String> dataA = (List) args[0];
			List<String> dataD = (List) args[1];
			
			if (!resContent.has("DATA_A") && !resContent.has("DATA_D")) {
				return status;
			}
			
			String answerA = resContent.getString("DATA_A");
			String answerD = resContent.getString("DATA_D");

			// Entries are appended after whatever the list already holds. For example, a DATA_A of
			// ["a","b"] adds a and then b to the end of dataA.
			if (!StringUtils2.isEmpty(answerA) && dataA != null) {
				JSONArray packageNamesA = new JSONArray(answerA);
				for (int i = 0; i < packageNamesA.length(); i++) {
					String packageName = packageNamesA.getString(i);
					dataA.add(packageName);
				}
			}
			if (!StringUtils2.isEmpty(answerD) && dataD != null) {
				JSONArray packageNamesD = new JSONArray(answerD);
				for (int i = 0; i < packageNamesD.length(); i++) {
					String packageName = packageNamesD.getString(i);
					dataD.add(packageName);
				}
			}
		}
		
		return status;
	}
	
}
