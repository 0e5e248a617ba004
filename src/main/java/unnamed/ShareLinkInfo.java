package unnamed;

/**
 * A stored record whose fields travel packed in one url text; subclasses pack and unpack it.
 */
public class ShareLinkInfo {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
