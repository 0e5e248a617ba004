package unnamed;

public class LotteryItem implements Cloneable {
    private String status;
    private boolean available;
    private int count;
    private long id;
    private long pointCost;
    private String description;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPointCost() {
        return pointCost;
    }

    public void setPointCost(long pointCost) {
        this.pointCost = pointCost;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LotteryItem copy() {
        try {
            return (LotteryItem) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
