package unnamed;

/**
 * Header row of a game forum section: its id (1 online, 2 single, 3 new, 4 history, 5 recommend)
 * and its title.
 */
public class SectionHeader2 {
    private int sectionId;
    private String title;

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
