package unnamed;

/**
 * Data for one video tile: an image, a type and a state each with text, number and link, plus a
 * mark and a style number.
 */
public class CooperateVideoItemInfo extends CooperateItemInfo {
    private String imageUrl;

    private String videoTypeText;
    private int videoType;
    private String videoTypeUrl;

    private int videoState;
    private String videoStateText;
    private String videoStateUrl;

    private String videoMark;

    private int style;

    /* Read by CooperateVideoRequest.parseVideoItem beside the tile fields above. */
    private String title;
    private int playCount;
    private String categoryName;
    private String detailUrl;
    private int durationSeconds;
    private String videoUrl;
    /** The partner app's source id, handed to the web pages as the share text. */
    private String source;
    /** The lowest version code of the partner app that can open the video. */
    private int index;
    /** The cooperation channel's name, the title of the cooperation web page. */
    private String sourceType;
    /** The cooperation channel's type, sent as the relative wap id. */
    private int count;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoMark() {
        return videoMark;
    }

    public int getStyle() {
        return style;
    }

    public String getVideoTypeUrl() {
        return videoTypeUrl;
    }

    public String getVideoStateUrl() {
        return videoStateUrl;
    }

    public void setVideoTypeUrl(String videoTypeUrl) {
        this.videoTypeUrl = videoTypeUrl;
    }

    public void setVideoStateUrl(String videoStateUrl) {
        this.videoStateUrl = videoStateUrl;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setVideoTypeText(String videoTypeText) {
        this.videoTypeText = videoTypeText;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    public void setVideoStateText(String videoStateText) {
        this.videoStateText = videoStateText;
    }

    public void setVideoMark(String videoMark) {
        this.videoMark = videoMark;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Labels keep an m prefix and print videoStateText as mVideoStateTxt, so log readers must
     * match these labels, not the field names.
     */
    @Override
    public String toString() {
        return "CooperateVideoItemInfo [mImageUrl=" + imageUrl + ", mVideoTypeText=" + videoTypeText + ", mVideoType="
                + videoType + ", mVideoTypeUrl=" + videoTypeUrl + ", mVideoState=" + videoState + ", mVideoStateUrl="
                + videoStateUrl + ", mVideoStateTxt=" + videoStateText + ", mVideoMark=" + videoMark + ", mStyle="
                + style + "]";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** 1 the web page, 2 the cooperation web page, 3 the partner app. */
    public int getVideoState() {
        return videoState;
    }

    /** Same as getVideoState: what a click on the tile opens. */
    public int getLinkType() {
        return videoState;
    }

    public int getMinVersion() {
        return index;
    }

    public String getShareInfo() {
        return source;
    }

    /** Same as getShareInfo. */
    public String getShare() {
        return source;
    }

    public String getWapTitle() {
        return sourceType;
    }

    /** Same as getWapTitle. */
    public String getPageTitle() {
        return sourceType;
    }

    public int getRelativeWapId() {
        return count;
    }

    /** The link of the tile's state; for the partner app it is the uri that opens the app. */
    public String getLaunchUrl() {
        return videoStateUrl;
    }

    /** Same as getLaunchUrl. */
    public String getDeeplink() {
        return videoStateUrl;
    }

    /** Body of the download dialog; as the card shows it, the download url field. */
    public String getDownloadTip() {
        return getDownloadUrl();
    }

    /** The partner app's id, sent as the tag id. */
    public int getTagId() {
        return getAppId();
    }

    /** The video's id: its detail url. */
    public String getId() {
        return detailUrl;
    }
}
