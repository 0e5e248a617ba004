/*
 * Fetches a page of grouped recommended apps for a given start index and size, and rebuilds the
 * caller's group list from the reply. Requests whose first input is 0 count as cacheable, and the
 * request asks to be prefetched. Depending on how many arguments were passed, the reply can also
 * add package names to a caller's filter set and refill a banner list.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NecessaryGroupInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NecessarySoftRequest extends BaseRequest {

	private Context appContext;

	public NecessarySoftRequest(Context context) {
		super(context);
		this.appContext = context;
	}

	/**
	 * Only the request starting at index 0 is cacheable. A first input that is not an Integer
	 * falls back to the base rule, and empty input is never cacheable.
	 */
	@Override
	protected boolean isCacheable() {
		try {
			return (input == null || input.length <= 0) ? false : ((Integer) input[0] == 0);
		} catch (ClassCastException ex) {
			return super.isCacheable();
		}
	}
	
	@Override
	protected int getVersion() {
		return 26;
	}

    @Override
    protected JSONObject buildBody(JSONObject reqContent, Object[] args) throws JSONException {
    	reqContent.put("LIST_INDEX_START", args[0]);
    	reqContent.put("LIST_INDEX_SIZE", args[1]);
        return reqContent;
    }

    @Override
    public String getKey() {
        return "NECESSARYSOFT";
    }
	
    @SuppressWarnings("unchecked")
	@Override
	protected int handleBody(int status, JSONObject resContent, Object[] args) throws JSONException {
		if (resContent != null) {
			List<NecessaryGroupInfo> firstGroups = (List<NecessaryGroupInfo>) args[0];
			
			// an expired cache gets a new list, otherwise the given list is cleared
			if (isCacheExpired(resContent)) {
				firstGroups = new ArrayList<NecessaryGroupInfo>();
				// The new list replaces args[0], so anything reading the argument array sees it.
				// The list the caller originally passed keeps its old contents.
				args[0] = firstGroups;
			} else {
				firstGroups.clear();
			}

			Set<String> filterPkgNames = null;

			// The filter set is read only when exactly three arguments are passed: groups, filter
			// set and banner list.
			if (args.length == 3) {
				filterPkgNames = (Set<String>) args[1];
			}
			
			JSONArray array = resContent.optJSONArray("FILTER_PKG");

			if (filterPkgNames != null
					&& array != null
					&& array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
				    filterPkgNames.add(array.optString(i));
				}
				Logger.debug("Filter pkg in necessary " + array.toString());
			}
			
			String data = resContent.getString("DATA");
			
			// DATA may arrive as the literal text null, which is treated the same as an empty
			// value.
			if (!StringUtils2.isEmpty(data) && !"null".equals(data)) {
				JSONArray parentGroups = new JSONArray(data);
				for (int i = 0; i < parentGroups.length(); i++) {
				    // Each parent group holds a PARENT_GROUP name and a CHILD_GROUP array, with
				    // one app array per entry.
				    JSONObject parentGroup = (JSONObject)parentGroups.opt(i);
					String parentGroupName = parentGroup.getString("PARENT_GROUP");
					JSONArray childGroups =  parentGroup.getJSONArray("CHILD_GROUP");

					List<AppInfo> childAppInfos = new Vector<AppInfo>();

					for (int j = 0; j < childGroups.length(); j++) {
						AppInfo flagAppInfo = AppBannerParser.parseAppInfo(childGroups.getJSONArray(j));
						childAppInfos.add(flagAppInfo);
					}

					// Groups with no apps are dropped. putListMeta gets the group's path in the
					// reply, with i as the reply index rather than the firstGroups index. For
					// example, if group 0 is empty, the first group added is tagged with 1.
					if (childAppInfos.size() > 0) {
						NecessaryGroupInfo group = new NecessaryGroupInfo();
						group.setName(parentGroupName);
						group.setApps(childAppInfos);
						firstGroups.add(group);
						
						putListMeta(
								childAppInfos, 
								new String[]{"DATA", String.valueOf(i), "CHILD_GROUP"});
					}
				}
			}
			
			if (args != null && args.length > 2 && args[2] instanceof List) {
				List bannerInfos = (List) args[2];
				// getString throws when BANNER is missing, so a banner list argument requires
				// BANNER in the reply.
				String bannerInfo = resContent.getString("BANNER");

				// clear list and add new Items to the list.
				if (bannerInfos != null) {
					bannerInfos.clear();
					// optBoolean passes false when CACHE_EXPIRED_RES is absent.
					AppBannerParser.parseBannerData(this, bannerInfo, bannerInfos, null, false, null, appContext, resContent.optBoolean("CACHE_EXPIRED_RES"), 0);
				}
			}
		}
		
		return status;
	}

	@Override
	protected boolean shouldPrefetch() {
		return true;
	}
	
}
