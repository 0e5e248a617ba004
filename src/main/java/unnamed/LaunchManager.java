package unnamed;

public class LaunchManager {
}
