package unnamed;

public class TabInfo {
    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** A tab that opens a launch target. */
    public static class LaunchItemEntry extends TabInfo {
    }
}
