package unnamed;

import java.util.List;

public class ReservationGroupItem extends LaunchItemInfo {
    private List<ReservationItemInfo> reservationItems;
    private List<ReservationItemInfo> reservations;

    public List<ReservationItemInfo> getReservationItems() {
        return reservationItems;
    }

    public void setReservationItems(List<ReservationItemInfo> reservationItems) {
        this.reservationItems = reservationItems;
    }

    public List<ReservationItemInfo> getReservations() {
        return reservations;
    }

    public void setReservations(List<ReservationItemInfo> reservations) {
        this.reservations = reservations;
    }
}
