package unnamed;

public class SubscribeItem extends ReservationItemInfo {
}
