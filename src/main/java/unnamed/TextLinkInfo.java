package unnamed;

public class TextLinkInfo extends BaseModel {
    private String text;
    private String actionUrl;
    private long id;
    private int flags;
    private String content;
    private long timestamp;
    private String[] tags;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** When a search text link was published. */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** The tags a search text link shows. */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    /** Takes a new action URL for the link. */
    public void updateActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }
}
