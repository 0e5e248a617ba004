package unnamed;

public class DraftNotifier {
}
