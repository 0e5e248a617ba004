package unnamed;

import java.util.List;

public class ReservationGroupItem extends LaunchItemInfo {
    private List<ReservationItemInfo> reservationItems;
    private List<ReservationItemInfo> reservations;

    public List<ReservationItemInfo> getReservationItems() {
        return reservationItems;
    }

    public List<ReservationItemInfo> getReservations() {
        return reservations;
    }
}
