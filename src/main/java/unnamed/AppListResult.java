package unnamed;

public class AppListResult extends LaunchItemInfo {
}
