package unnamed;

public class RankInfo {
}
