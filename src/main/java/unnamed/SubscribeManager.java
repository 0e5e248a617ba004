package unnamed;

public class SubscribeManager {
}
