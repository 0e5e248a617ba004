/*
 * Fetches the software category list for one category type and turns the reply into CategoryInfo
 * objects, each with its CategoryTag list, plus at most one top banner. The type in params[0] is
 * sent as CATE_TYPE and is also appended to the cache key, so each type is cached separately.
 * handleBody fills the lists the caller placed in params, and passes each filled list to
 * putListMeta together with the JSON path it was read from.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.CategoryTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListRequest extends BaseRequest {
   public CategoryListRequest(Context context) {
      super(context);
   }

   @Override
   public String getKey() {
      return "SOFT_CATEGORY_LIST_TAG";
   }

   @Override
   protected String getCacheKey(Object... params) {
      // Example: a type of 3 gives the key SOFT_CATEGORY_LIST_TAG_3. An empty params array throws
      // here.
      return this.getKey() + "_" + params[0];
   }

   @Override
   protected JSONObject buildBody(JSONObject body, Object[] params) throws JSONException {
      body.put("CATE_TYPE", params[0]);
      return body;
   }

   @Override
   protected int getVersion() {
      return 15;
   }

   // params: [0] category list, [1] second result list, [2] optional banner list
   @Override
   protected int handleBody(int code, JSONObject json, Object[] params) throws JSONException {
      if(json == null) {
         return code;
      } else if(code != 200) {
         return code;
      } else {
         List categories = (List)params[0];
         List secondList = (List)params[1];
         // When the cache has expired, fresh lists replace the caller's lists in params[0] and
         // params[1], and the caller's own lists are left as they were. In that case the results
         // reach the caller only through params.
         if(this.isCacheExpired(json)) {
            categories = new ArrayList();
            params[0] = categories;
            params[1] = new ArrayList();
         } else {
            categories.clear();
            secondList.clear();
         }

         JSONArray groups = json.optJSONArray("CATEGORY_GROUP");

         // Each group is a positional array: [id, name, icon URL, tag array, type].
         for(int i = 0; i < groups.length(); ++i) {
            JSONArray group = groups.optJSONArray(i);
            CategoryInfo info = new CategoryInfo();
            info.setId(group.optInt(0));
            info.setName(group.optString(1));
            info.setIconUrl(group.optString(2));

            JSONArray tagArray = group.optJSONArray(3);
            List<CategoryTag> tags = new ArrayList<>();

            // Each tag is [id, name, icon URL, type]. getJSONArray throws if an entry is not an
            // array, while the optX reads fall back to 0 or an empty string.
            for(int j = 0; j < tagArray.length(); ++j) {
               JSONArray tagData = tagArray.getJSONArray(j);
               CategoryTag tag = new CategoryTag();
               tag.setId(tagData.optInt(0));
               tag.setName(tagData.optString(1));
               tag.setIconUrl(tagData.optString(2));
               tag.setType(tagData.optInt(3));
               tags.add(tag);
            }

            // A group with no tags is dropped, and its type is read only for groups that are kept.
            // The meta path uses the reply index i, not the group's position in categories: if
            // group 1 is dropped, group 2's tags are recorded under CATEGORY_GROUP, 2, 3 even
            // though that group sits at categories[1].
            if(tags.size() > 0) {
               info.setTags(tags);
               info.setType(group.optInt(4));
               categories.add(info);
               this.putListMeta(tags, new String[]{"CATEGORY_GROUP", String.valueOf(i), String.valueOf(3)});
            }
         }

         this.putListMeta(categories, new String[]{"CATEGORY_GROUP"});
         JSONArray bannerArray = json.optJSONArray("BANNER");
         // Banners are handled only when a third parameter is a List. Otherwise the BANNER data is
         // ignored.
         if(params.length >= 3 && params[2] instanceof List) {
            List banners = (List)params[2];
            banners.clear();
            if(bannerArray != null && bannerArray.length() > 0) {
               // Only the first banner entry is read, and its element 0 selects the kind. Kinds 10
               // and 11 are parsed the same way. Any other kind adds nothing, but the emptied
               // banner list is still recorded below.
               JSONArray bannerData = bannerArray.optJSONArray(0);
               int bannerType = bannerData.optInt(0);
               AppListInfo banner = null;
               List<BaseModel> bannerItems = new ArrayList<>();
               if(bannerType == 10) {
                  banner = (AppListInfo)AppBannerParser.parseTopBanner(bannerData, 2, bannerItems);
                  if(banner != null && bannerItems.size() > 0) {
                     this.putListMeta(bannerItems, new String[]{"BANNER", String.valueOf(0)});
                  }
               } else if(bannerType == 11) {
                  banner = (AppListInfo)AppBannerParser.parseTopBanner(bannerData, 2, bannerItems);
                  if(banner != null && bannerItems.size() > 0) {
                     this.putListMeta(bannerItems, new String[]{"BANNER", String.valueOf(0)});
                  }
               }

               if(banner != null) {
                  banners.add(banner);
               }

               this.putListMeta(banners, new String[]{"BANNER"});
            }

            return code;
         } else {
            return code;
         }
      }
   }

   @Override
   protected boolean isCacheable() {
      return true;
   }
}
