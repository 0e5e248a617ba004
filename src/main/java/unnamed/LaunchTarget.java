package unnamed;

public class LaunchTarget {
}
