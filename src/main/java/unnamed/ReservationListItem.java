package unnamed;

import java.util.List;

public class ReservationListItem extends LaunchItemInfo {
    private List<ReservationItemInfo> reservations;

    public List<ReservationItemInfo> getReservations() {
        return reservations;
    }
}
