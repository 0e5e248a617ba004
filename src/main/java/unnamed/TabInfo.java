package unnamed;

public class TabInfo {
    private String id;
    private String title;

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


    /** A tab that opens a launch target. */
    public static class LaunchItemEntry extends TabInfo {
    }
}
