package unnamed;

public class CompleteNotifier {
}
