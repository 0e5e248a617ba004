package unnamed;

public class ShareTracker {
}
