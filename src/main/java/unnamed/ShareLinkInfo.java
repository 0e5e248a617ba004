package unnamed;

/**
 * A stored record whose fields travel packed in one url text; subclasses pack and unpack it.
 * Records kept per day also carry the day (name, stored as "date") and a time (stored as "time").
 */
public class ShareLinkInfo {
    private String url;
    private String name;
    private long timestamp;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** The same value as getName. */
    public String getDate() {
        return name;
    }

    public void setDate(String date) {
        this.name = date;
    }

    /** The same value as getTimestamp. */
    public long getTime() {
        return timestamp;
    }

    public void setTime(long time) {
        this.timestamp = time;
    }
}
