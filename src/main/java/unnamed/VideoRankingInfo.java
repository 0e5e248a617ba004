package unnamed;

public class VideoRankingInfo {
}
