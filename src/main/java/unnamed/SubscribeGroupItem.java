package unnamed;

import java.util.List;

public class SubscribeGroupItem extends LaunchItemInfo {
    private List<ReservationItemInfo> items;

    public List<ReservationItemInfo> getItems() {
        return items;
    }

    public void setItems(List<ReservationItemInfo> items) {
        this.items = items;
    }
}
