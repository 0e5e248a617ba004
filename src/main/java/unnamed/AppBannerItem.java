package unnamed;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;

public class AppBannerItem extends BannerPlanInfo {
    private String commentUser;
    private String commentContent;
    private String commentTime;
    private String channelExtra;
    private long commentId;
    private String channelTag;
    private String publishTime;
    private String key;
    private String bannerKey;
    private String suffixText;
    private int bannerType;
    private CharSequence mark;
    private AppInfo eventApp;
    private AppInfo appInfo;
    private String eventIconKey;
    private String eventIconUrl;
    private Object placeholder;
    private Object number;
    private long value;
    private int countValue;

    /** The banner's launch info under the name the holders use. */
    public LaunchBaseInfo getClickTarget() {
        return getLaunchInfo();
    }

    public void setClickTarget(LaunchBaseInfo clickTarget) {
        setLaunchInfo(clickTarget);
    }

    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setChannelExtra(String channelExtra) {
        this.channelExtra = channelExtra;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBannerKey() {
        return bannerKey;
    }

    public String getSuffixText() {
        return suffixText;
    }

    public int getBannerType() {
        return bannerType;
    }

    public CharSequence getMark() {
        return mark;
    }

    public AppInfo getEventApp() {
        return eventApp;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public String getEventIconKey() {
        return eventIconKey;
    }

    public String getEventIconUrl() {
        return eventIconUrl;
    }

    public Object getPlaceholder() {
        return placeholder;
    }

    public Object getNumber() {
        return number;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public int getCountValue() {
        return countValue;
    }

    /** A new item holding the plan's base fields, launch info, app and images. */
    public static AppBannerItem from(BannerPlanInfo plan) {
        AppBannerItem item = new AppBannerItem();
        BannerItem.copyPlan(plan, item);
        return item;
    }
}
