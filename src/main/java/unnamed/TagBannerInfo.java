package unnamed;

public class TagBannerInfo {
}
