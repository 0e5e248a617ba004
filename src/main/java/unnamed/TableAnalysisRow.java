package unnamed;

/**
 * A row of table_analysis_bbs: the hit count of a path within one hour (duration).
 */
public class TableAnalysisRow {

    private int aid;
    private String duration;
    private String path;
    private int count;

    public TableAnalysisRow() {
    }

    /** A new bucket of the hour: its first hit. */
    public TableAnalysisRow(String duration, String path) {
        this.duration = duration;
        this.path = path;
        this.count = 1;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
