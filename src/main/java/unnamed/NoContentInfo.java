package unnamed;

public class NoContentInfo {
    private int pageType;
    private String imageUrl;
    private int flags;
    private String url;

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getFlags() {
        return flags;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
