package unnamed;

public class BannerData {
}
