package unnamed;

/**
 * The progress of a transfer shown in a notification: its notification id, its title and how much
 * of the total is done.
 */
public class DownloadProgress {
    private int id;
    private String title;
    private int current;
    private int total = 100;

    public DownloadProgress(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the progress as a percent: current of a total of 100. */
    public void setPercent(int percent) {
        this.current = percent;
        this.total = 100;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }
}
