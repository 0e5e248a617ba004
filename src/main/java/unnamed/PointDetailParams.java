package unnamed;

import java.util.List;

public class PointDetailParams {
    private List<PointDetail> details;
    private List<PointDetail> items;

    public void setDetails(List<PointDetail> details) {
        this.details = details;
    }

    public List<PointDetail> getItems() {
        return items;
    }

    public void setItems(List<PointDetail> items) {
        this.items = items;
    }
}
