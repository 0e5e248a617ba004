package unnamed;

public class SubscribeInfo extends ReservationItemInfo {
}
