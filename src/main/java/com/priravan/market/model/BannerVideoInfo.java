package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;
import unnamed.BannerVideoView;
import unnamed.LaunchInfo;
import unnamed.LaunchItemInfo;
import unnamed.VideoInfo;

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
    private String subtitle;
    private String videoId;
    private int holderHash;
    private int titleMode;
    private LaunchInfo titleAction;
    private int displayType;
    private boolean mediaPlayerLoaded;
    private int orientation;
    private VideoInfo video;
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
    /** Whether a seek is under way; the players set it, nothing reads it yet. */
    private boolean seeking;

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

    /** The parser stores the banner's layout as its style (3: with title row and app). */
    public int getBannerType() {
        return style;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /** Banner videos are parsed without an id; those are known by their url. */
    public String getVideoId() {
        return videoId != null ? videoId : videoUrl;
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

    /** The cover shown before playing: the preview image the parsers read. */
    public String getCoverImage() {
        return previewImageUrl;
    }

    public LaunchInfo getTitleAction() {
        return titleAction;
    }

    /** The banner's own image: the cover url the banner parser reads. */
    public String getBannerImage() {
        return coverUrl;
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

    public VideoInfo getVideo() {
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

    /*
     * The two players (MediaPlayerController, IjkVideoPlayer) name the same player state
     * differently; each name here reads or writes the one field BannerVideoView uses.
     */

    /** The media player is prepared and can play (mediaPlayerLoaded). */
    public boolean isMediaPrepared() {
        return mediaPlayerLoaded;
    }

    public void setMediaPrepared(boolean prepared) {
        this.mediaPlayerLoaded = prepared;
    }

    public boolean isPlayerLoaded() {
        return mediaPlayerLoaded;
    }

    public void setPlayerLoaded(boolean loaded) {
        this.mediaPlayerLoaded = loaded;
    }

    /** Paused by the user's tap on the play button (manualPaused). */
    public boolean isPaused() {
        return manualPaused;
    }

    public boolean isPausedFlag() {
        return manualPaused;
    }

    public void setPausedFlag(boolean paused) {
        setManualPaused(paused);
    }

    /** The position playback goes back to (seekPosition). */
    public void savePosition(int position) {
        setSeekPosition(position);
    }

    public int getSavedPosition() {
        return seekPosition;
    }

    /** Auto-play videos (see AutoPlayManager.isAutoPlayType) are told apart by display type. */
    public int getAutoPlayType() {
        return displayType;
    }

    public int getAdType() {
        return displayType;
    }

    /** Orientation the video is shown in: 1 portrait, 2 landscape. */
    public int getPlayMode() {
        return orientation;
    }

    public void setPlayMode(int playMode) {
        setOrientation(playMode);
    }

    public int getVideoOrientation() {
        return orientation;
    }

    public void setDisplayOrientation(int orientation) {
        setOrientation(orientation);
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public void setSeekComplete(boolean complete) {
        setSeeking(!complete);
    }

    public void setSeekCompleted(boolean complete) {
        setSeekComplete(complete);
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
        subtitle = in.readString();
        videoId = in.readString();
        holderHash = in.readInt();
        titleMode = in.readInt();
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
        dest.writeString(subtitle);
        dest.writeString(videoId);
        dest.writeInt(holderHash);
        dest.writeInt(titleMode);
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
