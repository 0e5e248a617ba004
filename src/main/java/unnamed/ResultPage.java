/*
 * Extends BaseItemList of CooperateBlockInfo with a group's display fields (title, icon, size,
 * detail url, enabled flag, count) and its paging fields (current page, page size, total count,
 * keyword). Values are stored as given. Nothing here derives a page count from totalCount and
 * pageSize or checks that currentPage stays within it, so callers that page through results must
 * do that math themselves.
 */
package unnamed;

public class ResultPage extends BaseItemList<CooperateBlockInfo> {

    private boolean enabled;

    private String title;

    private int count;

    private int width;

    private int height;

    private String iconUrl;

    private String detailUrl;

    private int currentPage;

    /**
     * With pageSize 20 and totalCount 45, a caller needs three pages: 0 to 2 or 1 to 3, depending
     * on whether currentPage counts from 0 or 1, which this class does not fix.
     */
    private int pageSize;

    private int totalCount;

    private String keyword;

    /** The group's type, by which its blocks find it. */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setCurrentPage(int pageindex) {
        currentPage = pageindex;
    }

    public void setPageSize(int pagesize) {
        pageSize = pagesize;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setTotalCount(int total) {
        totalCount = total;
    }

}
