package unnamed;

public class FeatureBannerInfo {
}
