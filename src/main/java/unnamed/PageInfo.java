/*
 * Holds a page layout entry: column and row counts, header and footer texts, and a content text
 * that getImageUrl reads back. The counts are stored as given, with no range check.
 */
package unnamed;

public class PageInfo extends LaunchItemInfo {

    private int columns;

    private int rows;

    private String header;

    private String footer;

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }


    /** The third column of a banner page: its image address. */
    private String content;

    /**
     * Returns the content field that setContent writes; there is no separate image field.
     */
    public String getImageUrl() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
