package unnamed;

public class BannerCardInfo {
}
