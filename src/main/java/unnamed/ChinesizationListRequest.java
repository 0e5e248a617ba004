/*
 * Requests one page of a grouped app list, sending the start index and page size, and converts the
 * reply into NecessaryGroupInfo groups of AppInfo entries plus optional banners. DATA arrives as a
 * string of JSON array text and is parsed a second time here. handleBody writes into the lists
 * passed in params and records each group's app list with putListMeta.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NecessaryGroupInfo;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChinesizationListRequest extends BaseRequest {
   public ChinesizationListRequest(Context context) {
      super(context);
   }

   @Override
   protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
      body.put("LIST_INDEX_START", params[0]);
      body.put("LIST_INDEX_SIZE", params[1]);
      return body;
   }

   @Override
   protected int getVersion() {
      return 26;
   }

   // params: [0] group list, [1] banner list, [2] optional extra banner list
   @Override
   protected int handleBody(int code, JSONObject json, Object[] params) throws JSONException {
      if(json == null) {
         return code;
      } else {
         List banners = null;
         List groups = null;
         List bannerExtras = null;
         // With two or more params the lists are groups, banners and an optional extra list. With
         // one param, only groups is filled and the banner step is skipped.
         if(params.length >= 2) {
            groups = (List)params[0];
            banners = (List)params[1];
            if(params.length >= 3 && params[2] instanceof List) {
               bannerExtras = (List)params[2];
            }
         } else if(params.length == 1) {
            groups = (List)params[0];
         }

         // getString throws JSONException when DATA is absent, so a reply without DATA ends the
         // method before any banner handling.
         String data = json.getString("DATA");
         if(!StringUtils2.isEmpty((CharSequence)data) && groups != null) {
            groups.clear();
            JSONArray dataArray = new JSONArray(data);

            for(int i = 0; i < dataArray.length(); ++i) {
               JSONObject item = (JSONObject)dataArray.opt(i);
               JSONArray subjectInfo = item.getJSONArray("SUBJECT_INFO");
               JSONArray appArray = item.getJSONArray("APP_INFO");
               Vector apps = new Vector();

               for(int j = 0; j < appArray.length(); ++j) {
                  JSONArray appData = appArray.getJSONArray(j);
                  AppInfo app = AppBannerParser.parseAppInfo(appData);
                  // The last element of each app row becomes its extra info; for a row of 10
                  // elements, that is index 9.
                  app.setExtraInfo(appData.optString(appData.length() - 1));
                  apps.add(app);
               }

               // Groups with no apps are dropped. SUBJECT_INFO is read at index 0 for the id, 1
               // for the title and 3 for the type. The meta path uses the reply index i, so it
               // points back into DATA even when earlier groups were dropped.
               if(apps.size() > 0) {
                  NecessaryGroupInfo group = new NecessaryGroupInfo();
                  group.setId(subjectInfo.optLong(0));
                  group.setTitle(subjectInfo.optString(1));
                  group.setType(subjectInfo.optInt(3));
                  group.setApps(apps);
                  groups.add(group);
                  this.putListMeta(apps, new String[]{"DATA", String.valueOf(i), "APP_INFO"});
               }
            }
         }

         if(json.has("BANNER")) {
            String bannerJson = json.getString("BANNER");
            if(!StringUtils2.isEmpty((CharSequence)bannerJson) && banners != null) {
               banners.clear();
               if(bannerExtras != null) {
                  bannerExtras.clear();
               }

               // The CACHE_EXPIRED_RES flag from the reply is passed on to the banner parser.
               AppBannerParser.parseBannerData(this, bannerJson, banners, bannerExtras, false, null, this.context, json.optBoolean("CACHE_EXPIRED_RES"), 0);

               // shift each banner position down by one
               for(LaunchItemInfo item : (List<LaunchItemInfo>)banners) {
                  // For example, a position of 3 becomes 2. Every element in banners must be a
                  // LaunchItemInfo, or this loop throws ClassCastException.
                  item.setPosition(item.getPosition() - 1);
               }

               return code;
            }
         }

         return code;
      }
   }

   @Override
   public String getKey() {
      return "CHINESIZATION_LIST_DISCOVERY";
   }

   @Override
   protected boolean shouldPrefetch() {
      return true;
   }
}
