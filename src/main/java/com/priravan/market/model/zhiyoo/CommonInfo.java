package com.priravan.market.model.zhiyoo;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class CommonInfo extends ViewTypeInfo {
    private String url;
    private String title;
    private int voteState;
    private long id;
    private String author;
    private String userCount;
    private String summary;
    private String iconUrl;
    private String imageUrl;
    private String forumName;
    private String label;
    private boolean hasAppInfo;
    private String appName;
    private int appId;
    private String appIconUrl;
    private int appSize;
    private int versionCode;
    private String versionName;
    private int downloadCount;
    private int appState;
    private List<String> tags;
    private int leftCount;
    private int rightCount;
    private int extraType;
    private String extraText;
    private String footerTitle;
    private String footerIconUrl;
    private String footerUrl;
    private String footerDesc;
    private String tag;
    private long pid;
    private String postDate;
    private boolean vote;
    private String content;
    private String leftName;
    private String rightName;
    private int leftVotes;
    private int rightVotes;
    private int leftOption;
    private int rightOption;
    private long sortId;
    private String markText;
    private String markColor;
    private String time;
    private String viewCount;
    private long columnId;
    private String packageName;
    private String brief;
    private int tailType;
    private String tailText;
    private String authorGroup;
    private String replyCount;
    private String videoDuration;
    private List<String> imageUrls;
    private String avatarUrl;
    private String message;
    private String mark;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The thread's id, the row's id. */
    public long getThreadId() {
        return id;
    }

    public void setThreadId(long threadId) {
        this.id = threadId;
    }

    public int getVoteState() {
        return voteState;
    }

    public void setVoteState(int voteState) {
        this.voteState = voteState;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /** The same value as the time, which the post rows read. */
    public void setDateline(String dateline) {
        this.time = dateline;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHasAppInfo(boolean hasAppInfo) {
        this.hasAppInfo = hasAppInfo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public int getAppSize() {
        return appSize;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setAppState(int appState) {
        this.appState = appState;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setFooterTitle(String footerTitle) {
        this.footerTitle = footerTitle;
    }

    public void setFooterIconUrl(String footerIconUrl) {
        this.footerIconUrl = footerIconUrl;
    }

    public void setFooterUrl(String footerUrl) {
        this.footerUrl = footerUrl;
    }

    public void setFooterDesc(String footerDesc) {
        this.footerDesc = footerDesc;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    /** The post's key, the address of its page (getPostKey). */
    public void setPostId(String postId) {
        this.url = postId;
    }

    /** The address of a post's page: its url (setUrl, setPostId). */
    public String getPostKey() {
        return url;
    }

    public boolean isVote() {
        return vote;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLeftName() {
        return leftName;
    }

    public String getRightName() {
        return rightName;
    }

    public int getLeftVotes() {
        return leftVotes;
    }

    public void setLeftVotes(int leftVotes) {
        this.leftVotes = leftVotes;
    }

    public int getRightVotes() {
        return rightVotes;
    }

    public void setRightVotes(int rightVotes) {
        this.rightVotes = rightVotes;
    }

    public int getLeftOption() {
        return leftOption;
    }

    public int getRightOption() {
        return rightOption;
    }

    public long getSortId() {
        return sortId;
    }

    /** The tag icon beside a post's time is the row's image (setImageUrl). */
    public String getTagIconUrl() {
        return imageUrl;
    }

    public String getMarkText() {
        return markText;
    }

    public String getMarkColor() {
        return markColor;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getViewCount() {
        return viewCount;
    }

    public long getColumnId() {
        return columnId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getBrief() {
        return brief;
    }

    public int getTailType() {
        return tailType;
    }

    public String getTailText() {
        return tailText;
    }

    public String getAuthorGroup() {
        return authorGroup;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMark() {
        return mark;
    }

    public CommonInfo() {
    }
    /** Reads the fields in the order writeToParcel writes them. */
    protected CommonInfo(Parcel in) {
        super(in);
        url = in.readString();
        title = in.readString();
        voteState = in.readInt();
        id = in.readLong();
        author = in.readString();
        userCount = in.readString();
        summary = in.readString();
        iconUrl = in.readString();
        imageUrl = in.readString();
        forumName = in.readString();
        label = in.readString();
        hasAppInfo = in.readByte() != 0;
        appName = in.readString();
        appId = in.readInt();
        appIconUrl = in.readString();
        appSize = in.readInt();
        versionCode = in.readInt();
        versionName = in.readString();
        downloadCount = in.readInt();
        appState = in.readInt();
        tags = in.createStringArrayList();
        leftCount = in.readInt();
        rightCount = in.readInt();
        extraType = in.readInt();
        extraText = in.readString();
        footerTitle = in.readString();
        footerIconUrl = in.readString();
        footerUrl = in.readString();
        footerDesc = in.readString();
        tag = in.readString();
        pid = in.readLong();
        postDate = in.readString();
        vote = in.readByte() != 0;
        content = in.readString();
        leftName = in.readString();
        rightName = in.readString();
        leftVotes = in.readInt();
        rightVotes = in.readInt();
        leftOption = in.readInt();
        rightOption = in.readInt();
        sortId = in.readLong();
        markText = in.readString();
        markColor = in.readString();
        time = in.readString();
        viewCount = in.readString();
        columnId = in.readLong();
        packageName = in.readString();
        brief = in.readString();
        tailType = in.readInt();
        tailText = in.readString();
        authorGroup = in.readString();
        replyCount = in.readString();
        videoDuration = in.readString();
        imageUrls = in.createStringArrayList();
        avatarUrl = in.readString();
        message = in.readString();
        mark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(voteState);
        dest.writeLong(id);
        dest.writeString(author);
        dest.writeString(userCount);
        dest.writeString(summary);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        dest.writeString(forumName);
        dest.writeString(label);
        dest.writeByte((byte) (hasAppInfo ? 1 : 0));
        dest.writeString(appName);
        dest.writeInt(appId);
        dest.writeString(appIconUrl);
        dest.writeInt(appSize);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeInt(downloadCount);
        dest.writeInt(appState);
        dest.writeStringList(tags);
        dest.writeInt(leftCount);
        dest.writeInt(rightCount);
        dest.writeInt(extraType);
        dest.writeString(extraText);
        dest.writeString(footerTitle);
        dest.writeString(footerIconUrl);
        dest.writeString(footerUrl);
        dest.writeString(footerDesc);
        dest.writeString(tag);
        dest.writeLong(pid);
        dest.writeString(postDate);
        dest.writeByte((byte) (vote ? 1 : 0));
        dest.writeString(content);
        dest.writeString(leftName);
        dest.writeString(rightName);
        dest.writeInt(leftVotes);
        dest.writeInt(rightVotes);
        dest.writeInt(leftOption);
        dest.writeInt(rightOption);
        dest.writeLong(sortId);
        dest.writeString(markText);
        dest.writeString(markColor);
        dest.writeString(time);
        dest.writeString(viewCount);
        dest.writeLong(columnId);
        dest.writeString(packageName);
        dest.writeString(brief);
        dest.writeInt(tailType);
        dest.writeString(tailText);
        dest.writeString(authorGroup);
        dest.writeString(replyCount);
        dest.writeString(videoDuration);
        dest.writeStringList(imageUrls);
        dest.writeString(avatarUrl);
        dest.writeString(message);
        dest.writeString(mark);
    }

    public static final Parcelable.Creator<CommonInfo> CREATOR = new Parcelable.Creator<CommonInfo>() {
        @Override
        public CommonInfo createFromParcel(Parcel in) {
            return new CommonInfo(in);
        }

        @Override
        public CommonInfo[] newArray(int size) {
            return new CommonInfo[size];
        }
    };
}
