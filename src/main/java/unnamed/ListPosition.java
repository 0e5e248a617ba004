package unnamed;

public class ListPosition {
    private int posEnd;
    private int filterOldCount;
    private int newBannerCount;

    public int getPosEnd() {
        return posEnd;
    }

    public int getFilterOldCount() {
        return filterOldCount;
    }

    public int getNewBannerCount() {
        return newBannerCount;
    }
}
