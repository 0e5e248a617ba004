package unnamed;

public class BannerInfo {

    private long timestamp;

    /**
     * Title and subtitle start as empty strings, so the getters return non-null until a setter
     * stores null.
     */
    private String title = "";

    private String subtitle = "";

    private int width;

    private int height;

    /**
     * Duration, level and priority are stored as given; no unit or ordering is fixed here.
     */
    private long duration;

    private int level;

    private int priority;

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public int getLevel() {
        return level;
    }

    public int getPriority() {
        return priority;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subTitle) {
        subtitle = subTitle;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
