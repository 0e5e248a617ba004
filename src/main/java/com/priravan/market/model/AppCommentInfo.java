package com.priravan.market.model;

import android.content.Context;
import android.os.Build;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import unnamed.AppPreferenceStore;
import unnamed.UserInfo;

public class AppCommentInfo {
    private int type;
    private long commentId;
    private boolean replied;
    private List<AppCommentReplyInfo> replies;
    private boolean read;
    private int approveState;
    private int state;
    private int replyCount;
    private long subjectId;
    private String packageName;
    private String content;
    private String commentTime;
    private String clientVersion;
    private int rating;
    private long likeCount;
    private String device;
    private int status;
    private String location;
    private boolean liked;
    private UserInfo user;
    private int groupType;
    private int replyType;
    private int supportCount;
    private String deviceName;
    private String time;
    private String appVersion;
    private int level;
    private int replyListCount;
    private long id;
    private long createTime;
    private String model;
    private int score;
    private int praiseState;
    private String appTitle;
    private String appIcon;
    private String appVersionName;
    private int appVersionCode;
    private long appSize;
    private String appDownloadUrl;
    private String appAuthor;
    private int appCategory;
    private String appDownloadCount;
    private boolean appOfficial;
    private Float appRating;
    private String appSignature;
    private int appMinSdk;
    private String appChannel;
    private String appUpdateTime;
    private long appId;
    private String categoryName;
    private String description;
    private int appType;
    private int sourceType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public boolean isReplied() {
        return replied;
    }

    public void setReplied(boolean replied) {
        this.replied = replied;
    }

    public List<AppCommentReplyInfo> getReplies() {
        return replies;
    }

    public void setReplies(List<AppCommentReplyInfo> replies) {
        this.replies = replies;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setApproveState(int approveState) {
        this.approveState = approveState;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** One flag with setLiked, which the parsers set from the local like record. */
    public boolean isPraised() {
        return liked;
    }

    public void setPraised(boolean praised) {
        this.liked = praised;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getReplyListCount() {
        return replyListCount;
    }

    public void setReplyListCount(int replyListCount) {
        this.replyListCount = replyListCount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** One count with getLikeCount, which the parsers set. */
    public int getPraiseCount() {
        return (int) likeCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.likeCount = praiseCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPraiseState() {
        return praiseState;
    }

    public void setPraiseState(int praiseState) {
        this.praiseState = praiseState;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public void setAppAuthor(String appAuthor) {
        this.appAuthor = appAuthor;
    }

    public void setAppCategory(int appCategory) {
        this.appCategory = appCategory;
    }

    public void setAppDownloadCount(String appDownloadCount) {
        this.appDownloadCount = appDownloadCount;
    }

    public void setAppOfficial(boolean appOfficial) {
        this.appOfficial = appOfficial;
    }

    public void setAppRating(Float appRating) {
        this.appRating = appRating;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }

    public void setAppMinSdk(int appMinSdk) {
        this.appMinSdk = appMinSdk;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setAppUpdateTime(String appUpdateTime) {
        this.appUpdateTime = appUpdateTime;
    }

    /** The comment's time as the server sent it. */
    public String getDate() {
        return commentTime;
    }

    /** Comment kind; 2 and 3 are replies. Subject comments keep their own. */
    public int getCommentType() {
        return type;
    }

    public void setCommentType(int commentType) {
        this.type = commentType;
    }

    /** Reply type set by the list parsers: 1 own messages, 2 the others. */
    public int getReplyMode() {
        return replyType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /* The commented app, as set through the setApp* methods. */

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appTitle;
    }

    public String getIconUrl() {
        return appIcon;
    }

    public String getVersionName() {
        return appVersionName;
    }

    public int getVersionCode() {
        return appVersionCode;
    }

    public String getDownloadUrl() {
        return appDownloadUrl;
    }

    public String getAuthor() {
        return appAuthor;
    }

    public int getCategoryId() {
        return appCategory;
    }

    public String getDownloadCount() {
        return appDownloadCount;
    }

    public String getSignature() {
        return appSignature;
    }

    public String getUpdateTime() {
        return appUpdateTime;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    /**
     * A comment the user has just written on the app, to show before the list reloads: under the
     * nickname the server answered for it, with the list's date.
     */
    public static AppCommentInfo create(Context context, String content, AppInfo app) {
        AppCommentInfo info = new AppCommentInfo();
        info.setContent(content);
        info.setPackageName(app == null ? null : app.getPackageName());
        info.setDevice(Build.MODEL);
        info.setCommentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        UserInfo user = new UserInfo();
        user.setNickName(AppPreferenceStore.getInstance(context).getCommentAnonymousNick());
        info.setUser(user);
        return info;
    }
}
