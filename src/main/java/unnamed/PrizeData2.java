package unnamed;

import java.util.List;

public class PrizeData2 {
    private List<LabeledValue> items;
    private boolean hasTimeoutData;
    private boolean overdue;

    public List<LabeledValue> getItems() {
        return items;
    }

    public void setItems(List<LabeledValue> items) {
        this.items = items;
    }

    public void setHasTimeoutData(boolean hasTimeoutData) {
        this.hasTimeoutData = hasTimeoutData;
    }

    /** The overdue entry shows while the user has overdue prizes. */
    public boolean isTitleVisible() {
        return hasTimeoutData;
    }

    public boolean hasOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }
}
