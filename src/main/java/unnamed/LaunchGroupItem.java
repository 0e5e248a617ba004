package unnamed;

public class LaunchGroupItem {
}
