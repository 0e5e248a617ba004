package unnamed;

import java.util.List;

/**
 * One video of a search result: the fuzzy query fills the play url, title, duration, cover, source,
 * publish time, description and its info lines; the video list request fills id, counts and tags.
 */
public class SearchVideo extends BaseModel {
    private String url;
    private String title;
    private int duration;
    private String coverUrl;
    private long publishTime;
    private String description;
    /** The lines the server sends for the card (set as keywords or tags). */
    private List<String> infoLines;
    private String videoId;
    private int commentCount;
    private String likeCount;
    private long addTime;
    private String playCount;
    private long appId;
    private int status;
    private String subtitle;
    private String watchTip;

    public void setUrl(String url) {
        this.url = url;
    }

    /** The uri handed to the video app: the video's url. */
    public String getPlayUri() {
        return url;
    }

    /** The video's icon in a result card is its cover image. */
    public String getIconUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** The video's source: the id of the source app, which getAppId matches against the sources. */
    public void setSource(String source) {
        this.appId = StringUtils2.parseLong(source);
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKeywords(List<String> keywords) {
        this.infoLines = keywords;
    }

    public List<String> getInfoLines() {
        return infoLines;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /** The video list request's big image: the cover, as the fuzzy query sets it. */
    public void setVideoBig(String videoBig) {
        this.coverUrl = videoBig;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    /** The video list request's lines for the card: the same lines the fuzzy query sets as keywords. */
    public void setTags(List<String> tags) {
        this.infoLines = tags;
    }

    public long getAppId() {
        return appId;
    }

    public int getStatus() {
        return status;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getWatchTip() {
        return watchTip;
    }
}
