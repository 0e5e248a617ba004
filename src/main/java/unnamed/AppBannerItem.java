package unnamed;

import com.priravan.market.model.AppInfo;

public class AppBannerItem extends BannerPlanInfo {
    private BaseInfo clickTarget;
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

    public BaseInfo getClickTarget() {
        return clickTarget;
    }

    public void setClickTarget(BaseInfo clickTarget) {
        this.clickTarget = clickTarget;
    }

    public String getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getChannelExtra() {
        return channelExtra;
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

    public String getChannelTag() {
        return channelTag;
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
    }

    public String getPublishTime() {
        return publishTime;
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

    public void setBannerKey(String bannerKey) {
        this.bannerKey = bannerKey;
    }

    public String getSuffixText() {
        return suffixText;
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public CharSequence getMark() {
        return mark;
    }

    public void setMark(CharSequence mark) {
        this.mark = mark;
    }

    public AppInfo getEventApp() {
        return eventApp;
    }

    public void setEventApp(AppInfo eventApp) {
        this.eventApp = eventApp;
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

    public void setEventIconKey(String eventIconKey) {
        this.eventIconKey = eventIconKey;
    }

    public String getEventIconUrl() {
        return eventIconUrl;
    }

    public void setEventIconUrl(String eventIconUrl) {
        this.eventIconUrl = eventIconUrl;
    }

    public Object getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(Object placeholder) {
        this.placeholder = placeholder;
    }

    public Object getNumber() {
        return number;
    }

    public void setNumber(Object number) {
        this.number = number;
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

    public void setCountValue(int countValue) {
        this.countValue = countValue;
    }


    /** A new item holding the plan's base fields, launch info, app and images. */
    public static AppBannerItem from(BannerPlanInfo plan) {
        AppBannerItem item = new AppBannerItem();
        BannerItem.copyPlan(plan, item);
        return item;
    }
}
