package unnamed;

import java.util.List;

public class ReservationBannerInfo extends AppGroup {
    private int displayStyle;
    private List<ReservationItemInfo> reservations;

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public List<ReservationItemInfo> getReservations() {
        return reservations;
    }

    public void setReservations(List<ReservationItemInfo> reservations) {
        this.reservations = reservations;
    }
}
