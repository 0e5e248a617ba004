package unnamed;

public class ListPosition {
    private int posEnd;
    private int filterOldCount;
    private int newBannerCount;

    public int getPosEnd() {
        return posEnd;
    }

    public void setPosEnd(int posEnd) {
        this.posEnd = posEnd;
    }

    public int getFilterOldCount() {
        return filterOldCount;
    }

    public void setFilterOldCount(int filterOldCount) {
        this.filterOldCount = filterOldCount;
    }

    public int getNewBannerCount() {
        return newBannerCount;
    }

    public void setNewBannerCount(int newBannerCount) {
        this.newBannerCount = newBannerCount;
    }
}
