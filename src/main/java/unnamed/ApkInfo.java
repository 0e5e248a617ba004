package unnamed;

/**
 * A tab of the gift lists: its title and the gift type it shows (0 all, 3 newbie, 42 exclusive).
 */
public class ApkInfo {
    private String title;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
