package unnamed;

public class LaunchAction {
}
