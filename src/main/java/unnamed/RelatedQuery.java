package unnamed;

/**
 * A query related to the one searched: its text, type, label and the link it opens.
 */
public class RelatedQuery {
    private String query;
    private int type;
    private String label;
    private String linkUrl;

    public void setQuery(String query) {
        this.query = query;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
