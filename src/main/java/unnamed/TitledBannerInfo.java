package unnamed;

public class TitledBannerInfo {
}
