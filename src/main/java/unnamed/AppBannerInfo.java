package unnamed;

public class AppBannerInfo {
}
