package unnamed;

public class SingleBannerInfo {
}
