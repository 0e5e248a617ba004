package unnamed;

import java.util.List;

public class CooperateVideoInfo extends CooperateItemInfo {

    private int position;
    private List<String> tags;
    private String tag;
    private String caption;
    /** The item's id; the pages hand it back in EXTRA_ID when its browse count changes. */
    private String id;
    private String title;
    /** 1 the web page, 2 the cooperation web page, 3 the partner app. */
    private int type;
    private String url;
    /** The data uri that opens the installed partner app. */
    private String uri;
    /** The data uri the download dialog hands the partner app once installed. */
    private String dataUri;
    private int tagId;
    private String share;
    /** The lowest version code of the partner app that can open uri. */
    private int minVersion;
    /** The cooperation channel's name and id, which the cooperation web page shows. */
    private String subTitle;
    private int relativeWapId;

    public int getPosition() {
        return position;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the stored list reference, so caller changes show up here; null until setTags.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getCaption() {
        return caption;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDataUri() {
        return dataUri;
    }

    public void setDataUri(String dataUri) {
        this.dataUri = dataUri;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getRelativeWapId() {
        return relativeWapId;
    }

    public void setRelativeWapId(int relativeWapId) {
        this.relativeWapId = relativeWapId;
    }

    /** The share text handed to the web pages (the share field). */
    public String getShareText() {
        return share;
    }

    /** The uri that opens the installed partner app. */
    public String getSchemeUrl() {
        return uri;
    }

    /** Body of the download dialog shown when the partner app is missing (the data uri field). */
    public String getMessage() {
        return dataUri;
    }

    /** Title of the cooperation web page: the channel name in subTitle. */
    public String getPageTitle() {
        return subTitle;
    }
}
