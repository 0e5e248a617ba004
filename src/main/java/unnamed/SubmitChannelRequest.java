/*
 * Reports the client's system and non-system channel IDs together with the previously stored ones,
 * and stores the new IDs once the server answers 200. buildBody keeps the two IDs in fields for
 * handleBody to read, so both must run on the same instance, in that order.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitChannelRequest extends BaseRequest {
   private Context appContext;
   private String sysChannelId;
   private String nonSysChannelId;

   public SubmitChannelRequest(Context context) {
      super(context);
      this.appContext = context;
   }

   public SubmitChannelRequest(Context context, String name) {
      super(context, name);
      this.appContext = context;
   }

   @Override
   protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
      // params[0] and params[1] must be Strings or null. The old IDs are read from the store
      // before any new IDs are saved.
      this.sysChannelId = (String)params[0];
      this.nonSysChannelId = (String)params[1];
      body.put("SYS_CHANNEL_ID", this.sysChannelId);
      body.put("NONSYS_CHANNEL_ID", this.nonSysChannelId);
      body.put("OLD_SYS_CHANNEL_ID", AppPreferenceStore.getInstance(this.appContext).getSystemChannelId());
      body.put("OLD_NONSYS_CHANNEL_ID", AppPreferenceStore.getInstance(this.appContext).getThirdChannelId());
      return body;
   }

   @Override
   public int getVersion() {
      return 2;
   }

   @Override
   public String getKey() {
      return "SUBMIT_CHANNEL";
   }

   @Override
   protected int handleBody(int code, JSONObject json, Object[] params) throws JSONException {
      if(code == 200) {
         this.saveSubmittedChannels();
      }

      return code;
   }

   private void saveSubmittedChannels() {
      // Nothing is saved unless both IDs are non-null, so the submitted flag and the stored IDs
      // are left as they were if either ID is missing.
      if(this.sysChannelId != null && this.nonSysChannelId != null) {
         AppPreferenceStore.getInstance(this.appContext).setHasSubmitChannel(true);
         AppPreferenceStore.getInstance(this.appContext).setSystemChannelId(this.sysChannelId);
         AppPreferenceStore.getInstance(this.appContext).setThirdChannelId(this.nonSysChannelId);
      }

   }
}
