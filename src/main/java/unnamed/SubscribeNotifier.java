package unnamed;

public class SubscribeNotifier {
}
