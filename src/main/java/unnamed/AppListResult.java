package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.List;

/**
 * A list card of apps under a title: type 1 is a group of apps (a banner), type 2 holds one app at
 * index 0. The launch info is where the card's title and "more" lead.
 */
public class AppListResult extends LaunchItemInfo {
    private int type;
    private List<AppInfo> apps;
    /** Every app parsed, in the server's order, before any was left out or moved. */
    private List<AppInfo> originalApps;
    private String subtitle;
    private int updateFlag;
    private int buttonType;
    private String linkText;
    private String launchDesc;
    private boolean showMore;
    private boolean fromNetwork;
    private boolean primary;
    private boolean ready;

    /** True for a result of type 2, which holds one app. */
    public static boolean isSingleApp(AppListResult result) {
        return result.type == 2;
    }

    /** The same test as isSingleApp. */
    public static boolean isAppResult(AppListResult result) {
        return isSingleApp(result);
    }

    /** True for a result of type 1, a group of apps. */
    public static boolean isBannerItem(AppListResult result) {
        return result.type == 1;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    /** The same list as getApps. */
    public List<AppInfo> getAppInfos() {
        return apps;
    }

    public void setAppInfos(List<AppInfo> appInfos) {
        this.apps = appInfos;
    }

    public void setItems(List<AppInfo> items) {
        this.apps = items;
    }

    public void setOriginalApps(List<AppInfo> originalApps) {
        this.originalApps = originalApps;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    /** The same launch info as getLaunchInfo. */
    public LaunchBaseInfo getLaunchTarget() {
        return getLaunchInfo();
    }

    public void setJumpLaunch(LaunchBaseInfo launchInfo) {
        setLaunchInfo(launchInfo);
    }

    /** The description of the launch, handed to the launched page. */
    public String getLaunchExtra() {
        return launchDesc;
    }

    public void setLaunchDesc(String launchDesc) {
        this.launchDesc = launchDesc;
    }

    public boolean hasMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setFromNetwork(boolean fromNetwork) {
        this.fromNetwork = fromNetwork;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
