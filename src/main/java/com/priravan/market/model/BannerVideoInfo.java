package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;
import unnamed.BannerVideoView;
import unnamed.LaunchItemInfo;

public class BannerVideoInfo extends LaunchItemInfo implements Parcelable {
    private String videoUrl;
    private String videoDuration;
    private String videoTitle;
    private String videoDesc;
    private String coverUrl;
    private String videoIconUrl;
    private AppInfo appInfo;
    private int buttonType;
    private int displayOrder;
    private String previewImageUrl;
    private int style;
    private int fromType;
    private String uuid;
    private int playType;
    private boolean playerAttached;
    private BannerVideoView player;
    private boolean manualPaused;
    private BannerVideoView videoView;
    private int seekPosition;
    private int type;
    private int bannerType;
    private String subtitle;
    private String videoId;
    private int holderHash;
    private int titleMode;
    private String coverImage;
    private Object titleAction;
    private String bannerImage;
    private int displayType;
    private boolean mediaPlayerLoaded;
    private int orientation;
    private Object video;
    private long bannerId;
    private int videoType;
    private long duration;
    private long aid;
    private String packageName;
    private String thumbUrl;
    private String appName;
    private String iconUrl;
    private String pkgName;
    private long appId;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoDesc(String videoDesc) {
        this.videoDesc = videoDesc;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getVideoIconUrl() {
        return videoIconUrl;
    }

    public void setVideoIconUrl(String videoIconUrl) {
        this.videoIconUrl = videoIconUrl;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setPlayerAttached(boolean playerAttached) {
        this.playerAttached = playerAttached;
    }

    public BannerVideoView getPlayer() {
        return player;
    }

    public void setPlayer(BannerVideoView player) {
        this.player = player;
    }

    public boolean isManualPaused() {
        return manualPaused;
    }

    public void setManualPaused(boolean manualPaused) {
        this.manualPaused = manualPaused;
    }

    public void setVideoView(BannerVideoView videoView) {
        this.videoView = videoView;
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBannerType() {
        return bannerType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getHolderHash() {
        return holderHash;
    }

    public void setHolderHash(int holderHash) {
        this.holderHash = holderHash;
    }

    public int getTitleMode() {
        return titleMode;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public Object getTitleAction() {
        return titleAction;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public boolean isMediaPlayerLoaded() {
        return mediaPlayerLoaded;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Object getVideo() {
        return video;
    }

    public long getBannerId() {
        return bannerId;
    }

    public int getVideoType() {
        return videoType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public BannerVideoInfo() {
    }
    /**
     * Reads the fields in the order writeToParcel writes them. Not carried: player, videoView,
     * titleAction, video.
     */
    protected BannerVideoInfo(Parcel in) {
        videoUrl = in.readString();
        videoDuration = in.readString();
        videoTitle = in.readString();
        videoDesc = in.readString();
        coverUrl = in.readString();
        videoIconUrl = in.readString();
        appInfo = in.readParcelable(AppInfo.class.getClassLoader());
        buttonType = in.readInt();
        displayOrder = in.readInt();
        previewImageUrl = in.readString();
        style = in.readInt();
        fromType = in.readInt();
        uuid = in.readString();
        playType = in.readInt();
        playerAttached = in.readByte() != 0;
        manualPaused = in.readByte() != 0;
        seekPosition = in.readInt();
        type = in.readInt();
        bannerType = in.readInt();
        subtitle = in.readString();
        videoId = in.readString();
        holderHash = in.readInt();
        titleMode = in.readInt();
        coverImage = in.readString();
        bannerImage = in.readString();
        displayType = in.readInt();
        mediaPlayerLoaded = in.readByte() != 0;
        orientation = in.readInt();
        bannerId = in.readLong();
        videoType = in.readInt();
        duration = in.readLong();
        aid = in.readLong();
        packageName = in.readString();
        thumbUrl = in.readString();
        appName = in.readString();
        iconUrl = in.readString();
        pkgName = in.readString();
        appId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoUrl);
        dest.writeString(videoDuration);
        dest.writeString(videoTitle);
        dest.writeString(videoDesc);
        dest.writeString(coverUrl);
        dest.writeString(videoIconUrl);
        dest.writeParcelable(appInfo, flags);
        dest.writeInt(buttonType);
        dest.writeInt(displayOrder);
        dest.writeString(previewImageUrl);
        dest.writeInt(style);
        dest.writeInt(fromType);
        dest.writeString(uuid);
        dest.writeInt(playType);
        dest.writeByte((byte) (playerAttached ? 1 : 0));
        dest.writeByte((byte) (manualPaused ? 1 : 0));
        dest.writeInt(seekPosition);
        dest.writeInt(type);
        dest.writeInt(bannerType);
        dest.writeString(subtitle);
        dest.writeString(videoId);
        dest.writeInt(holderHash);
        dest.writeInt(titleMode);
        dest.writeString(coverImage);
        dest.writeString(bannerImage);
        dest.writeInt(displayType);
        dest.writeByte((byte) (mediaPlayerLoaded ? 1 : 0));
        dest.writeInt(orientation);
        dest.writeLong(bannerId);
        dest.writeInt(videoType);
        dest.writeLong(duration);
        dest.writeLong(aid);
        dest.writeString(packageName);
        dest.writeString(thumbUrl);
        dest.writeString(appName);
        dest.writeString(iconUrl);
        dest.writeString(pkgName);
        dest.writeLong(appId);
    }

    public static final Parcelable.Creator<BannerVideoInfo> CREATOR = new Parcelable.Creator<BannerVideoInfo>() {
        @Override
        public BannerVideoInfo createFromParcel(Parcel in) {
            return new BannerVideoInfo(in);
        }

        @Override
        public BannerVideoInfo[] newArray(int size) {
            return new BannerVideoInfo[size];
        }
    };
}
