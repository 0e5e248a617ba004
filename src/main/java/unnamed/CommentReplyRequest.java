/*
 * Sends a comment or a reply and stores comment identity data that the server returns. buildBody
 * lays out positional arguments whose meaning depends on the comment type in args[4], and adds the
 * nickname and device identifiers from AppPreferenceStore. handleBody writes non-empty anonymous
 * nick, avatar, version name and phone name back into that store, then fills the caller's result
 * holders.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyRequest extends BaseRequest {
	public CommentReplyRequest(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "SOFT_COMMENT_REPLY_NEW";
	}
	
	@Override
	protected int getVersion() {
		return 4;
	}

	@Override
	protected JSONObject buildBody(JSONObject jsonObject, Object[] args) throws JSONException {
		// k is the comment type parsed from the text of args[4]; a non-numeric value throws
		// NumberFormatException.
		int k;
		jsonObject.put("COMMENT_CONTENT", args[0]);
		jsonObject.put("ID", args[1]);
		jsonObject.put("LOCAL_VCODE", args[2]);
		jsonObject.put("LOCAL_VNAME", args[3]);
		jsonObject.put("COMMENT_TYPE", args[4]);
		jsonObject.put("COMMENT_ID", args[5]);
		AppPreferenceStore appPreferenceStore = AppPreferenceStore.getInstance(context);
		jsonObject.put("COMMENT_USER_NICK_NAME", appPreferenceStore.getNick());
		String commentType = args[4].toString();
		k = Integer.parseInt(commentType);
		// Type 1 reads indices 0 to 6; every other type reads up to index 16, so its array needs
		// at least seventeen entries.
		if(k == 1){
			jsonObject.put("COMMENT_FROM", args[6]);
			if(Integer.parseInt(args[6].toString()) == 2){
			}
		}else{
			jsonObject.put("REPLAY_USER_ID", args[6]);
			jsonObject.put("REPLAY_USER_IMEI", args[7]);
			jsonObject.put("REPLAY_USER_AVATAR_URL", args[8]);
			jsonObject.put("REPLAY_USER_APP_VERSIONNAME", args[9]);
			jsonObject.put("REPLAY_USER_PHONE_TYPE", args[10]);
			jsonObject.put("REPLAY_USER_NICK_NAME", args[11]);
			jsonObject.put("REPLAY_USER_COMMENT_CONTENT", args[12]);
			// Only the text "true", ignoring case, counts as true, and the value is sent as 1 or
			// 0.
			boolean isOfficial = Boolean.valueOf(args[13].toString()).booleanValue();
			jsonObject.put("REPLAY_USER_IS_OFFICAL", isOfficial == false ? 0 : 1);
			// args[14] is read only for type 3, yet the array must still reach index 16 for any
			// type other than 1.
			if(k == 3){
				jsonObject.put("REPLY_COMMENT_ID", args[14]);
			}
			jsonObject.put("COMMENT_FROM", args[15]);
			jsonObject.put("REPLY_COMMENT_FROM", args[16]);
			if(Integer.parseInt(args[16].toString()) == 3){
				
			}
		}
		jsonObject.put("IMEI", appPreferenceStore.getIMEI());
		jsonObject.put("MAC", appPreferenceStore.getMacAddress());
		jsonObject.put("UID", appPreferenceStore.getPID());
		// An empty PASSTHROUGH object is sent with every comment.
		JSONObject passthroughJSON = new JSONObject();
		jsonObject.put("PASSTHROUGH", passthroughJSON);
		return jsonObject;
	}

	@Override
	protected int handleBody(int key, JSONObject jsonObject, Object[] args) throws JSONException {
		if (jsonObject != null) {
			String anonymousnick = jsonObject.optString("ANONYMOUSNICK");
			AppPreferenceStore appPreferenceStore = AppPreferenceStore.getInstance(context);
			// Each stored value is replaced only when the response field is non-empty, so absent
			// fields keep their earlier values.
			if (!StringUtils2.isEmpty((CharSequence) anonymousnick)) {
				appPreferenceStore.setCommentAnonymousNick(anonymousnick);
			}
			String anonymousavatar = jsonObject.optString("ANONYMOUSAVATAR");
			if (!StringUtils2.isEmpty((CharSequence) anonymousavatar)) {
				appPreferenceStore.setCommentAnonymousAvatar(anonymousavatar);
			}
			String appversionname = jsonObject.optString("APPVERSIONNAME");
			if (!StringUtils2.isEmpty((CharSequence) appversionname)) {
				appPreferenceStore.setCommentAppVersionName(appversionname);
			}
			String phonename = jsonObject.optString("PHONE_NAME");
			if (!StringUtils2.isEmpty((CharSequence) phonename)) {
				appPreferenceStore.setPhoneName(phonename);
			}
			// When args is non-empty it needs at least two entries, because args[1] is read
			// whether or not args[0] is a CommentResult.
			if (args != null && args.length > 0) {
				if (args[0] instanceof CommentResult) {
					CommentResult reply = (CommentResult) args[0];
					// Status 406 copies the server message, and status 200 copies DATA_PASSTHROUGH
					// when it is present; other statuses leave the result as it is.
					if (key == 406) {
						reply.setMessage(jsonObject.optString("MSG"));
					} else if (key == 200) {
						JSONObject datapassthroughJSON = jsonObject
								.optJSONObject("DATA_PASSTHROUGH");
						if (datapassthroughJSON != null) {
							reply.setPassthroughData(datapassthroughJSON);
						}
					}
				}
				// The new comment's ID is appended to the caller's builder, or "0" when the
				// response has no ID.
				if (args[1] instanceof StringBuilder) {
					((StringBuilder) args[1]).append(jsonObject.optString("ID", "0"));
				}
			}
		}
		return key;
	}
	
	
}
