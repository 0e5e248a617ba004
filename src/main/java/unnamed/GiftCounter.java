package unnamed;

import java.util.List;

import unnamed.AccountSummaryView.AccountItem;

/**
 * The user's wealth: points, the prizes won (total) and those still waiting to be taken
 * (available), and the items of the account panel.
 */
public class GiftCounter {

    private long points;
    private long total;
    private long available;
    private int wealth;
    private List<AccountItem> data;

    public long getPoints() { return points; }
    public void setPoints(long points) { this.points = points; }

    /** The prizes won: the pending count of the points panel. */
    public long getPendingPoints() { return total; }
    public void setPendingPoints(long total) { this.total = total; }
    public void setTotalCount(int total) { this.total = total; }
    public long getTotal() { return total; }

    /** The prizes still to be taken: the earned count of the points panel. */
    public long getEarnedPoints() { return available; }
    public void setEarnedPoints(long available) { this.available = available; }
    public void setAvailableCount(int available) { this.available = available; }

    /** The prizes still to be taken, which the number box's count (total - used) leaves out. */
    public long getUsed() { return available; }

    public int getWealth() { return wealth; }
    public void setWealth(int wealth) { this.wealth = wealth; }

    public List<AccountItem> getData() { return data; }
    public void setData(List<AccountItem> data) { this.data = data; }
}
