package unnamed;

public class TopicItem extends LaunchItemInfo {
}
