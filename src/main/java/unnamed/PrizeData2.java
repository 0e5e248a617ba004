package unnamed;

import java.util.List;

public class PrizeData2 {
    private List<LabeledValue> items;
    private List<LabeledValue> prizes;
    private boolean hasTimeoutData;
    private boolean titleVisible;
    private List<LabeledValue> gifts;
    private boolean overdue;

    public List<LabeledValue> getItems() {
        return items;
    }

    public void setItems(List<LabeledValue> items) {
        this.items = items;
    }

    public List<LabeledValue> getPrizes() {
        return prizes;
    }

    public void setPrizes(List<LabeledValue> prizes) {
        this.prizes = prizes;
    }

    public void setHasTimeoutData(boolean hasTimeoutData) {
        this.hasTimeoutData = hasTimeoutData;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public List<LabeledValue> getGifts() {
        return gifts;
    }

    public boolean hasOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }
}
