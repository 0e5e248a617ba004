package unnamed;

public class EventTracker {
}
