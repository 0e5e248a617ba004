package unnamed;

public class VideoItem extends AppTypeItem {
    private String query;
    private boolean hasMore;
    private SearchVideoGroup videoGroup;
    private String keyword;
    private String tagText;

    public void setQuery(String query) {
        this.query = query;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public SearchVideoGroup getVideoGroup() {
        return videoGroup;
    }

    public void setVideoGroup(SearchVideoGroup videoGroup) {
        this.videoGroup = videoGroup;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }
}
