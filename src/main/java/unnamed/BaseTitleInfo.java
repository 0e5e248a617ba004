package unnamed;

public class BaseTitleInfo {
    private int titleType;
    private String title;
    private String title5;
    private String subtitle;
    private String picUrl;

    public int getTitleType() {
        return titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle5() {
        return title5;
    }

    public void setTitle5(String title5) {
        this.title5 = title5;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /** The link's target kind: the title type (1 app, 2 subject, 3 app with a subtitle). */
    public int getLinkType() {
        return titleType;
    }

    /** The all-talk section a comment with this title shows in: its title type. */
    public int getSectionType() {
        return titleType;
    }
}
