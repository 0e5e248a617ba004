package unnamed;

import java.util.List;

/**
 * A strip of subscription items shown in a banner; the scroll offset is kept with the data.
 */
public class SubscribeBannerInfo extends AppGroup {
    private int scrollOffset;
    private int layoutType;
    private List<ReservationItemInfo> items;

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public List<ReservationItemInfo> getItems() {
        return items;
    }

    public void setItems(List<ReservationItemInfo> items) {
        this.items = items;
    }
}
