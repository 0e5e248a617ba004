package unnamed;

public class TextLinkInfo extends BaseModel {
    private String text;
    private String actionUrl;
    private long id;
    private int flags;
    private String content;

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

    /** Takes a new action URL for the link. */
    public void updateActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }
}
