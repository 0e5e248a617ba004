package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * The text and the link an app is shared with, by share type (0 sms, 1 weibo, 2 qq zone,
 * 3 weixin friend, 4 weixin circle, 6 qq friend).
 */
public class ShareContent {

	/** Set when a share to a qq friend was started. */
	public static boolean qqShareFlag = false;

	/**
	 * @param packageName the market's own package
	 * @param isUrl true returns the share url, false returns the share text
	 * @param type share type
	 * @return share url or text
	 */
	public static String build(MarketBaseActivity activity, String packageName, AppInfo appInfo, boolean isUrl, int type) {
		AppPreferenceStore settings = AppPreferenceStore.getInstance(activity);
		String format = null;
		if (isUrl) {
			String urlFormat;
			if (packageName.equals(appInfo.getPkgName())) {
				urlFormat = settings.getSelfShareContent();
			} else {
				urlFormat = settings.getShareUrlFormat();
			}
			String url;
            if(StringUtils2.isEmpty(urlFormat)){
            	url = "http://www.appmarket.example/pkg/" + appInfo.getPkgName();
            } else{
            	url = String.format(urlFormat,
            			settings.useRemoteIdInShareUrl() ? Long.valueOf(appInfo.getRemoteId()) : appInfo.getPkgName());
            } 
            int index = url.indexOf("?");
            format = url + (index == -1 ? "?" : "&");
			switch (type) {
				case 0:
					format += "azfrom=sms";
					break;
				case 1:
					format += "azfrom=weibo";
					break;
				case 2:
					format += "azfrom=qqzone";
					break;
				case 3:
					format += "azfrom=weixinfriend";
					break;
				case 4:
					format += "azfrom=weixincircle";
					break;
				case 6:
					format += "azfrom=qqfriend";
					break;
				default:
					break;
			}
		} else {
			if (packageName.equals(appInfo.getPkgName())) {
				format = settings.getSelfShareContent();
			} else {
				format = settings.getShareTextFormat();
			}
            if(StringUtils2.isEmpty(format)){
				StringBuilder builder = new StringBuilder();
				switch (type) {
					case 0:
						builder.append(activity.formatRes(R.string.share_name, new Object[]{appInfo.getAppName(), activity.getStringRes(R.string.share_name_where_you)}));
						builder.append(build(activity, packageName, appInfo, true, type));
						break;
					case 1:
						builder.append(activity.formatRes(R.string.share_name, new Object[]{appInfo.getAppName(), activity.getStringRes(R.string.share_name_where_all)}));
						builder.append(build(activity, packageName, appInfo, true, type));
						break;
					case 2:
						builder.append(activity.formatRes(R.string.share_name, new Object[]{appInfo.getAppName(), activity.getStringRes(R.string.share_name_where_all)}));
						break;
					case 3:
						builder.append(activity.formatRes(R.string.share_name, new Object[]{appInfo.getAppName(), activity.getStringRes(R.string.share_name_where_you)}));
						break;
					case 4:
						builder.append(activity.formatRes(R.string.share_name, new Object[]{appInfo.getAppName(), activity.getStringRes(R.string.share_name_where_all)}));
						break;
					case 6:
						builder.append(activity.formatRes(R.string.share_name, new Object[]{appInfo.getAppName(), activity.getStringRes(R.string.share_name_where_you)}));
						break;
					default:
						break;
				}
				format = builder.toString();
			} else {
				switch (type) {
					case 0:
					case 1:
					case 2:
						if(format.contains("%s"))
							format = String.format(format, appInfo.getAppName());
						format += build(activity, packageName, appInfo, true, type);
						break;
					case 3:
					case 4:
					case 6:
						if(format.contains("%s")){
							format = String.format(format, appInfo.getAppName());
						}
						break;
					default:
						break;
				}
			}			
		}
		return format;
	}
}
