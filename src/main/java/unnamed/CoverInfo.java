package unnamed;

public class CoverInfo extends LaunchItemInfo {
}
