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

}
