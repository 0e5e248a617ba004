/*
 * Parses the home screen's extended category and ad feed into a mixed output list of CategoryInfo2
 * blocks, and stores a hide-recommend flag in preferences. handleBody walks the DATA array block
 * by block. It turns DATA into app lists and DATA_BANNER into banner lists, using null
 * placeholders for skipped slots. It then hands the top-level banner to the inherited parseBanner
 * and writes optional outputs to later args. The static parsers read positional JSON arrays into
 * BannerEntry objects in two column layouts, and toJsonArray writes an entry back out in a third.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页拓展分类及广告接口
 */
public class HomeExtentAdTask extends AppBannerParser {

	public HomeExtentAdTask(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "HOME_EXTENT_AD_V1";
	}

	@Override
	protected JSONObject buildBody(JSONObject content, Object[] args)
			throws JSONException {
		// No request fields are added beyond what the base content already holds.
		return content;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected int handleBody(int errorCode, JSONObject responseData,
			Object[] args) throws JSONException {
		if (errorCode == 200) {
			// List<Object> output
			List<Object> output = (List<Object>) args[0];
			
			//解析hide_recommend字段
			AppPreferenceStore.getInstance(context).setHideRecommend(responseData.optInt("HIDE_RECOMMEND") == 1); // default 0
			
			// DATA is read as a string and parsed again, so either a JSON array or its text form
			// is accepted.
			String dataStr = responseData.optString("DATA");
			JSONArray dataArray = new JSONArray(dataStr);
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject blockObj = dataArray.optJSONObject(i);
				if (blockObj != null) {
					String id = blockObj.optString("ID");
					// A FILTER of 1 hides apps already installed at the listed version or newer.
					boolean isFilter = (blockObj.optInt("FILTER") == 1);

					//应用block
					if (blockObj.has("DATA")) {
						// Index 1 marks an app block. A block with both DATA and DATA_BANNER adds
						// two entries, the app one first.
						CategoryInfo2 category = new CategoryInfo2(id, isFilter);
						category.setIndex(1);
						JSONArray categoryApps = blockObj.optJSONArray("DATA");
						// 已安装的应用以null占位
						List<AppInfo> apps = null;
						// An empty DATA array leaves apps null rather than an empty list.
						if(categoryApps.length() > 0){
							apps = new ArrayList<AppInfo>(categoryApps.length());
							for (int j = 0; j < categoryApps.length(); j++) {
								JSONArray itemArray = categoryApps.optJSONArray(j);
								// Skipped slots get null rather than being dropped, so positions
								// stay aligned with the JSON path recorded below. For example,
								// with FILTER 1, the rows a, empty and an installed b give [a,
								// null, null].
								if(itemArray != null && itemArray.length() != 0){
									AppInfo app = parseDefaultAppInfo(itemArray);
									if (!isFilter || !AppManager.getInstance(context).isVersionMatchOrNewer(app.getPackageId(), app.getVersionCode(), true)) {
										apps.add(app);
									}else{
										apps.add(null);
										Logger.info("the featured app " + app.getName() + " is installed! replace with null.");
									}
								} else {
									apps.add(null);
								}
							}
							recordPositions(apps, new String[]{"DATA", String.valueOf(i), "DATA"});
						}
						
						category.setApps(apps);

						output.add(category);
					}

					//广告block
					if (blockObj.has("DATA_BANNER")) {
						// Index 2 marks a banner block, built the same way as the app block.
						CategoryInfo2 bannerCategory = new CategoryInfo2(id, isFilter);
						bannerCategory.setIndex(2);
						JSONArray bannerCategoryArray = blockObj.optJSONArray("DATA_BANNER");
						List<BannerEntry> appBanners = null;
						if(bannerCategoryArray.length() > 0){
							appBanners = new ArrayList<BannerEntry>(bannerCategoryArray.length());
							for (int j = 0; j < bannerCategoryArray.length(); j++) {
								JSONArray bannerItemArray = bannerCategoryArray.optJSONArray(j);
								if(bannerItemArray != null && bannerItemArray.length() != 0){
									BannerEntry banner = parseBannerItem(context, bannerItemArray);
									AppInfo app = null;
									if(banner != null){
										app = banner.getAppInfo();
									}
									// A null banner means parseBannerItem found its launch or
									// download target hidden.
									if (banner != null && (!isFilter || !AppManager.getInstance(context).isVersionMatchOrNewer(app.getPackageId(), app.getVersionCode(), true))) {
										appBanners.add(banner);
									} else {
										appBanners.add(null);
										if(app == null){
											Logger.info("the featured app filter by launch FLAG");
										}else{
											Logger.info("the featured app " + app.getName() + " is installed! replace with null.");
										}
									}
								} else {
									appBanners.add(null);
								}
							}
							recordPositions(appBanners, new String[]{"DATA", String.valueOf(i), "DATA_BANNER"});
						}
						
						bannerCategory.setSubItems(appBanners);

						output.add(bannerCategory);
					}
				}
			}
			
			// Top-level banner parsing and the optional outputs at args[2] and args[3] run only
			// after all blocks are parsed, and only on code 200.
			parseBanner(responseData, args);
			// BANNER字段写入输出的JSONObject
			if (args.length >= 3 && args[2] instanceof JSONObject) {
				JSONObject output2 = (JSONObject) args[2];
				output2.put("BANNER", responseData.optString("BANNER"));
			}
			//report positions index
			if (args.length >= 4 && args[3] instanceof Object[]) {
				reportPostNum(responseData, (Object[]) args[3]);
			}
			
		}
		return errorCode;
	}
	
	/**
	 * 解析新版广告版块条目
	 * 
	 * @param context 上下文
	 * @param jsonArray 包含banner信息的json数组
	 * @return 解析生成的banner条目，可直接启动时返回null
	 */
	public static BannerEntry parseBannerItem(Context context, JSONArray jsonArray){
		// Columns: 0 title, 1 description, 2 app, 3 image, 4 display text, 5 button text, 6 extra
		// info, 7 link.
		BannerEntry item = new BannerEntry();
		item.setImageUrl(jsonArray.optString(3));
		String link = jsonArray.optString(7);
		item.setLinkUrl(link);

		// The hidden check runs once the image and link are set but before anything else, so a
		// hidden item returns null without the rest being parsed.
		if (LaunchManager.getInstance().isLaunchHidden(context, item.getLaunchInfo()) || LaunchManager.getInstance().isLaunchHidden(context, item.getDownloadInfo())) {
			return null;
		}
		item.setBannerType(26);
		if (item.getLaunchInfo() != null) {
			item.setSubtitle(item.getLaunchInfo().getPackageName());
		}
		
		item.setTitle(jsonArray.optString(0));
		item.setDescription(jsonArray.optString(1));
		AppInfo app = parseAppInfoOf(jsonArray.optJSONArray(2), AppInfo.class);
		item.setAppInfo(app);
		if (item.getDownloadInfo() != null) {
			item.getDownloadInfo().setPackageName(app.getPackageName());
		}
		if (item.getLaunchInfo() != null) {
			item.getLaunchInfo().setPackageName(app.getPackageName());
		}
		// The display title prefers the column-4 text and falls back to the title when that text
		// is empty.
		String buttonText = jsonArray.optString(4);
		if (StringUtils2.isEmpty((CharSequence) buttonText)) {
			item.setDisplayTitle(item.getTitle());
		} else {
			item.setDisplayTitle(buttonText);
		}
		item.setButtonText(jsonArray.optString(5));
		String extraInfo = jsonArray.optString(6);
		item.setExtraInfo(extraInfo);
		// Button type 4 needs both extra info and a link. For example, extra info with an empty
		// link gives type 1.
		if (!StringUtils2.isEmpty((CharSequence) extraInfo) && !StringUtils2.isEmpty((CharSequence) link)) {
			item.setButtonType(4);
		} else {
			item.setButtonType(1);
		}
		
		item.setPriority(1);
		item.setEnabled(true);
		return item;
	}
	
	/**
	 * 解析默认广告版块条目
	 * 
	 * @param jsonArray 包含banner信息的json数组
	 * @return 解析生成的banner条目
	 */
	public static BannerEntry parseLaunchCommonBanner(JSONArray jsonArray){
		// This layout differs from parseBannerItem: 0 id, 1 title, 2 description, 3 app, 4 image,
		// 5 display text, 6 button text, 7 button type, 8 extra, 9 link, 10 subtitle. There is no
		// hidden check.
		BannerEntry item = new BannerEntry();
		
		item.setBannerType(26);
		item.setId(jsonArray.optInt(0));
		item.setTitle(jsonArray.optString(1));
		item.setDescription(jsonArray.optString(2));
		AppInfo app = parseAppInfoOf(jsonArray.optJSONArray(3), AppInfo.class);
		item.setAppInfo(app);
		item.setImageUrl(jsonArray.optString(4));
		
		if (item.getLaunchInfo() != null) {
			item.getLaunchInfo().setPackageName(app.getPackageName());
		}
		String buttonText = jsonArray.optString(5);
		if (StringUtils2.isEmpty((CharSequence) buttonText)) {
			item.setDisplayTitle(item.getTitle());
		} else {
			item.setDisplayTitle(buttonText);
		}
		item.setButtonText(jsonArray.optString(6));
		item.setButtonType(jsonArray.optInt(7));
		item.setExtraInfo(jsonArray.optString(8));
		item.setLinkUrl(jsonArray.optString(9));
		if (item.getDownloadInfo() != null) {
			item.getDownloadInfo().setPackageName(app.getPackageName());
		}
		item.setSubtitle(jsonArray.optString(10));
		
		item.setPriority(1);
		item.setEnabled(true);
		return item;
	}
	
	public static JSONArray toJsonArray(BannerEntry item) throws JSONException{
		JSONArray array = new JSONArray();
		// Writes 0 id, 1 title, 2 subtitle, 3 app, 4 image, 5 type, 6 button text, 7 button type,
		// 8 extra, 9 priority, 10 description, a layout unlike either parser's.
		array.put(0, item.getId())
		.put(1, item.getTitle())
		.put(2, item.getSubtitle())
		.put(3, AppBannerParser.toJsonArray(item.getAppInfo()))
		.put(4, item.getImageUrl())
		.put(5, item.getType())
		.put(6, item.getButtonText())
		.put(7, item.getButtonType())
		.put(8, item.getExtraInfo())
		.put(9, item.getPriority())
		.put(10, item.getDescription());
		return array;
	}
}
