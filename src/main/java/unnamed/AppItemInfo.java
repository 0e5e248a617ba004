/*
 * Carries one launch entry that shows a single app. It holds four addresses (icon, banner, detail
 * page and share), a sort order, the app's AppInfo and a ReservationItemInfo of extra data. Each
 * value is set and read through plain accessors with no checks, so any of them may be null until
 * it is set.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

public class AppItemInfo extends LaunchItemInfo {

    private String iconUrl;

    private String bannerUrl;

    private String detailUrl;

    private String shareUrl;

    /**
     * Defaults to 0 until setOrder is called; no range is enforced.
     */
    private int order;

    private AppInfo appInfo;

    /**
     * Optional extra data; stays null unless setExtraInfo is called.
     */
    private ReservationItemInfo extraInfo;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public ReservationItemInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ReservationItemInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

}
